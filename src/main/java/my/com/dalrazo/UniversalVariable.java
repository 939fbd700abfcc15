package my.com.dalrazo;

/**
 * App-wide values shared by the pages. The merchant settings fetched by Splashscreen fill most of
 * them; the start values let every page run before (or without) those settings.
 */
public class UniversalVariable
{
    // Set from Settings.Secure.ANDROID_ID when Splashscreen starts
    public static String android_device_id = "";
    // The merchant this app belongs to
    public static String company_id = "729028";
    // 1 while MainActivity lives (the app is already running)
    public static int app_state = 0;

    public static String store_identifier = "";
    // Country codes the member's phone may start with, each followed by ","
    public static String phone_prefix = "";
    public static String banned_phone = "";
    public static String phone_verified_state = "0";
    public static String shake_account = "0";
    public static String slider_status = "0";
    // Highlighted components joined with "/;/"
    public static String hightlight_component = "";
}
