package my.com.dalrazo.Helper.ImageDialogViewHelper.Objects;

/**
 * One photo for the image viewer: its title, its picture URL and a description ("" when the
 * server gives none).
 */
public class Image
{
    private String title;
    private String picture;
    private String description;

    public Image(String title, String picture, String description)
    {
        this.title = title;
        this.picture = picture;
        this.description = description;
    }

    public String getTitle()
    {
        return title;
    }

    public String getPicture()
    {
        return picture;
    }
}
