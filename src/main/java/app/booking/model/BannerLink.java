/*
 * Banner image and link URL, with a target that defaults to "_self".
 */
package app.booking.model;

public class BannerLink
{
    public String image = "";
    public String url = "";
    public String target = "_self";

    public BannerLink()
    {
    }
}
