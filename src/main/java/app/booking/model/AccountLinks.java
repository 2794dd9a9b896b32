package app.booking.model;

/**
 * Account screen link targets; they stay empty until they are assigned.
 */
public class AccountLinks
{
    public String find_idpw = ""; // 아이디 비밀번호 찾기
    public String join = ""; // 회원 가입
    public String login_nonmember = ""; // 게스트 로그인
}
