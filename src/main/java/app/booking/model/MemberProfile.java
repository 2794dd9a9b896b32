package app.booking.model;

/**
 * grade defaults to "Normal", the same default AuthBase uses.
 */
public class MemberProfile
{
    public String name = ""; // 이름
    public String grade = "Normal"; // 회원 등급
}
