/*
 * Chooses a single page (fragment) to show in this screen from the "data_type" extra of the
 * launching intent and passes it the extras it needs. onCreate first copies the per-type extras
 * and an optional theme colour into fields and sets the status bar colour. It then either reuses a
 * fragment that was restored after recreation, or adds a new fragment for that type to
 * R.id.layout_fragment and marks it visible. With no extras or no type, it shows a
 * LuckyCampaignList by default; a type with no matching case leaves the container empty.
 */
package my.com.dalrazo.RedirectActivities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import my.com.dalrazo.FragmentActivity.FragmentLocate;
import my.com.dalrazo.FragmentActivity.TimelineFrag;
import my.com.dalrazo.MainActivity;
import my.com.dalrazo.PublicClassCall.StatusBarCustom;
import my.com.dalrazo.R;
import my.com.dalrazo.RedirectActivities.LuckyCampaign.FragShakeList;
import my.com.dalrazo.RedirectActivities.LuckyCampaign.LuckyCampaignList;

/**
 * Each TAG_FRAG_* constant is the tag given to the matching fragment when it is added, and each
 * TYPE_* constant is a value that "data_type" can carry to select a case in onCreate.
 */
public class IntentFragActivity extends FragmentActivity
{
    public static final String TAG_FRAG_NOTIFICATION = "frag_notification";
    public static final String TAG_FRAG_RECORD = "frag_record";
    public static final String TAG_FRAG_TIMELINE = "frag_timeline";
    public static final String TAG_FRAG_LOCATION = "frag_location";
    public static final String TAG_FRAG_LUCKY_CAM_RECORDS_LIST = "shake_frag";
    public static final String TAG_FRAG_NEWS_LIST = "frag_latest_news_list";
    public static final String TAG_FRAG_LUCKY_CAM_LIST = "lucky_frag";
    public static final String TAG_FRAG_GALLERY_LIST = "frag_gallery_list";
    public static final String TAG_FRAG_USER_RECORDS_LIST = "shake_list_frag";
    public static final String TAG_FRAG_CONTACT_US = "frag_contact_us";
    public static final String TAG_FRAG_SEARCH_PRO  = "frag_search_product";
    //------------------------------------------------------------------------//
    public static final String TYPE_LOCATION = "location_intent";
    public static final String TYPE_TIMELINE = "timeline_intent";
    public static final String TYPE_NOTIFICATION = "notification_intent";
    public static final String TYPE_RECORD_LIST = "record_list_intent";
    public static final String TYPE_SEARCH_PRO = "search_pro_intent";
    public static final String TYPE_LATEST_NEWS = "latest_news_intent";
    public static final String TYPE_GALLERY_PAGE = "gallery_page";
    public static final String TYPE_FRAG_SHAKE_RECORD = "shake_record";
    public static final String TYPE_FRAG_CAM_LIST = "shake_cam_list";
    //------------------------------------------------------------------------------//
    public static final String INTENT_DATA_TYPE = "data_type";
    public static final String INTENT_CAM_COLOR_CODE = "color_intent";
    public static final String TYPE_USER_SHAKE_RECORD_LIST = "user_shake_record";
    public static final String INTENT_CAM_ID_FOR_SHAKE_RECORD = "intent_shake_record";
    public static final String INTENT_CAM_TITLE_FOR_SHAKE_RECORD = "intent_cam_title_for_record_list";
    public static final String INTENT_NEWS_TITLE  = "news_title_intent";
    public static final String INTENT_GALLERY_TITLE  = "gallery_title_intent";
    public static final String TYPE_USER_CONTACT_US = "contact_us";
        /**
         * These fields carry values from the first switch, which reads extras, to the second
         * switch, which builds the fragment, so both switches must keep the same type cases in
         * step.
         */
        int list_mode; // Record List
        String cam_id; // Shake Record
        String cam_title; // Shake Record (title)
        String query_from_intent;
        String record_mode_title;
        String color_string;
        String data_type;
        Bundle bundle;
        FragmentManager fragmentManager;
        FragmentTransaction fragmentTransaction;
        StatusBarCustom sbCustom;
        LuckyCampaignList lcl;
        /**
         * Stays 0 unless a TYPE_LOCATION or TYPE_USER_CONTACT_US intent carries a mode, and only
         * the value 1 changes which arguments are built later.
         */
        int contact_us_intent_mode = 0; //Locate Component
        String branch_id_value = "";
        String news_title = "";
        String gallery_title = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_load_frag);

        //-------------------------------------------------------//
        bundle = getIntent().getExtras();
            // A launch without extras leaves data_type null, so it falls through to the default
            // LuckyCampaignList page below.
            if(bundle != null)
            {
                data_type = bundle.getString(INTENT_DATA_TYPE);

                if(data_type != null)
                {
                    //DATA FOR EACH FRAGMENT TAKE FROM PROD INTENT
                    switch (data_type)
                    {
                        case TYPE_USER_SHAKE_RECORD_LIST:
                        // getString returns null when a key is absent, and these nulls are passed
                        // on unchanged to FragShakeList.
                        cam_id = bundle.getString(INTENT_CAM_ID_FOR_SHAKE_RECORD);
                        cam_title = bundle.getString(INTENT_CAM_TITLE_FOR_SHAKE_RECORD);
                        break;

                        case TYPE_RECORD_LIST:
                            // getInt returns 0 when "record_list" is missing, so RecordGetListPage
                            // then receives mode 0.
                            list_mode = bundle.getInt("record_list");
                            record_mode_title = bundle.getString("record_title");
                        break;

                        case TYPE_SEARCH_PRO:
                            query_from_intent = bundle.getString("intent_query");
                        break;

                        case TYPE_LATEST_NEWS:
                            // The "" default means the news and gallery fragments always get a
                            // non-null title string.
                            news_title = bundle.getString(INTENT_NEWS_TITLE, "");
                        break;

                        case TYPE_GALLERY_PAGE:
                            gallery_title = bundle.getString(INTENT_GALLERY_TITLE, "");
                        break;

                        case TYPE_LOCATION:
                            // The value is stored whatever it is, but FragmentLocate only gets
                            // arguments when it equals 1.
                            contact_us_intent_mode = bundle.getInt("intent_mode");
                        break;

                        case TYPE_USER_CONTACT_US:
                            // Only mode 1 copies the branch; for example mode 1 with branch "B1"
                            // gives ContactUsNative a branch of "B1" and mode 1, while mode 0 or
                            // no mode leaves branch_id_value as "" and the fragment gets no
                            // arguments.
                            if(bundle.getInt("intent_mode") == 1)
                            {
                                contact_us_intent_mode = bundle.getInt("intent_mode");
                                branch_id_value = bundle.getString("branch_id_intent");
                            }
                        break;
                    }
            }

            //THEME COLOR
            if(bundle.containsKey("color_intent"))
            {
                // The "color_intent" key has the same value as INTENT_CAM_COLOR_CODE, and the
                // colour read here is also passed to FragShakeList as "theme_color".
                color_string = bundle.getString("color_intent");
            }
        }

        // STATUS BAR COLOR
        if(MainActivity.theme_color != null)
        {
            //UPDATE STATUS BAR COLOR
            sbCustom = new StatusBarCustom(this);
        }
        else if(color_string != null && !color_string.trim().isEmpty())
        {
            // Used only when MainActivity.theme_color is null, so a colour from the intent never
            // replaces an app-wide theme colour. If both are empty, the status bar is left
            // unchanged.
            sbCustom = new StatusBarCustom(this,color_string);
        }

        fragmentManager = getSupportFragmentManager();
        // Recreated (e.g. on rotation): the fragment manager has restored the page, which is only
        // told that it is seen again.
        if(savedInstanceState != null && fragmentManager.findFragmentById(R.id.layout_fragment) != null)
        {
            fragmentManager.findFragmentById(R.id.layout_fragment).setUserVisibleHint(true);
            return;
        }
        fragmentTransaction = fragmentManager.beginTransaction();
        // Shared by the TYPE_RECORD_LIST and TYPE_SEARCH_PRO cases. Only one case runs per launch,
        // so their keys never mix.
        Bundle args = new Bundle();

        if(data_type != null)
        {
            switch (data_type)
            {
                case TYPE_NOTIFICATION:
                    NotificationList frag_noti = new NotificationList();
                    fragmentTransaction.add(R.id.layout_fragment,frag_noti,TAG_FRAG_NOTIFICATION).commit();
                    // commit only schedules the transaction, so the hint is set on the fragment
                    // object before it is attached. The same order is used in every case below.
                    frag_noti.setUserVisibleHint(true);
                break;

                case TYPE_RECORD_LIST:
                        args.putInt("record_list",list_mode);
                        args.putString("record_title", record_mode_title);

                    RecordGetListPage get_list_page  = new RecordGetListPage();
                    get_list_page.setArguments(args);
                    fragmentTransaction.add(R.id.layout_fragment,get_list_page,TAG_FRAG_RECORD).commit();
                    get_list_page.setUserVisibleHint(true);
                break;

                case TYPE_TIMELINE:
                    TimelineFrag timeline_frag = new TimelineFrag();
                    fragmentTransaction.add(R.id.layout_fragment,timeline_frag,TAG_FRAG_TIMELINE).commit();
                    timeline_frag.setUserVisibleHint(true);
                break;

                //CONTACT US, BUSINESS BRANCH
                case TYPE_LOCATION:
                    FragmentLocate fl = new FragmentLocate();

                    if(contact_us_intent_mode == 1)
                    {
                        // This local Bundle hides the field named bundle inside this block, so the
                        // intent extras are not overwritten.
                        Bundle bundle = new Bundle();
                        bundle.putInt("intent_mode",1);
                        fl.setArguments(bundle);
                    }
                    fragmentTransaction.add(R.id.layout_fragment,fl, TAG_FRAG_LOCATION).commit();
                    fl.setUserVisibleHint(true);
                break;

                //CONTACT US, BUSINESS BRANCH
                case TYPE_USER_CONTACT_US:
                    ContactUsNative cus = new ContactUsNative();

                    // branch_id_value is non-empty only when the first switch saw intent_mode 1
                    // with a branch id. A null "branch_id_intent" extra would make trim() throw
                    // here.
                    if(!branch_id_value.trim().isEmpty())
                    {
                        Bundle bundle = new Bundle();
                        bundle.putString("branch_id_intent",branch_id_value);
                        bundle.putInt("intent_mode",1);
                        cus.setArguments(bundle);
                    }
                    fragmentTransaction.add(R.id.layout_fragment,cus, TAG_FRAG_CONTACT_US).commit();
                    cus.setUserVisibleHint(true);
                break;

                case TYPE_LATEST_NEWS:
                    NativeNewsList latest_news_frag = new NativeNewsList();

                    Bundle news_bundle = new Bundle();
                    news_bundle.putString("intent_frag_news_tab_title",news_title);
                    // The value 1 is passed under "intent_frag_news", and the gallery case below
                    // passes 1 under "intent_frag_gallery" in the same way.
                    news_bundle.putInt("intent_frag_news", 1); //As Intent from List

                    latest_news_frag.setArguments(news_bundle);
                    fragmentTransaction.add(R.id.layout_fragment,latest_news_frag, TAG_FRAG_NEWS_LIST).commit();
                    latest_news_frag.setUserVisibleHint(true);
                break;

                case TYPE_GALLERY_PAGE:
                    NativeGalleryList latest_gallery_frag = new NativeGalleryList();

                    Bundle gallery_bundle = new Bundle();
                    gallery_bundle.putInt("intent_frag_gallery", 1); //As Intent from List
                    gallery_bundle.putString("intent_gallery_title",gallery_title);

                    latest_gallery_frag.setArguments(gallery_bundle);
                    fragmentTransaction.add(R.id.layout_fragment,latest_gallery_frag, TAG_FRAG_GALLERY_LIST).commit();
                    latest_gallery_frag.setUserVisibleHint(true);
                    break;

                case TYPE_FRAG_CAM_LIST:
                    // This is the only case that keeps its fragment in a field (lcl); every other
                    // case uses a local variable.
                    lcl = new LuckyCampaignList();
                    fragmentTransaction.add(R.id.layout_fragment,this.lcl,TAG_FRAG_LUCKY_CAM_LIST).commit();
                    lcl.setUserVisibleHint(true);
                break;

                case TYPE_FRAG_SHAKE_RECORD:
                    // The same LuckyCampaignList class serves both this case and
                    // TYPE_FRAG_CAM_LIST. Here it gets "intent_shake_mode" set to
                    // TYPE_FRAG_SHAKE_RECORD and is tagged TAG_FRAG_LUCKY_CAM_RECORDS_LIST, while
                    // that case passes no arguments.
                    LuckyCampaignList lc_frag = new LuckyCampaignList();
                        Bundle shake_record_bundle = new Bundle();
                        shake_record_bundle.putString("intent_shake_mode", TYPE_FRAG_SHAKE_RECORD);
                        lc_frag.setArguments(shake_record_bundle);
                    fragmentTransaction.add(R.id.layout_fragment,lc_frag,TAG_FRAG_LUCKY_CAM_RECORDS_LIST).commit();
                    lc_frag.setUserVisibleHint(true);
                break;

                //Use For Get Shake List Record by user (Click Shake Record to list)
                case TYPE_USER_SHAKE_RECORD_LIST:
                    FragShakeList frag_shake_list = new FragShakeList();
                    Bundle shake_list_bundle = new Bundle();
                        shake_list_bundle.putString("intent_shake", cam_id);
                        shake_list_bundle.putString("intent_record_cam_title", cam_title);
                        // color_string may be null here when the intent had no "color_intent"
                        // extra.
                        shake_list_bundle.putString("theme_color", color_string); //Theme Color
                    frag_shake_list.setArguments(shake_list_bundle);
                    fragmentTransaction.add(R.id.layout_fragment,frag_shake_list,TAG_FRAG_USER_RECORDS_LIST).commit();
                    frag_shake_list.setUserVisibleHint(true);
                break;

                case TYPE_SEARCH_PRO:
                    SearchProducts sp = new SearchProducts();

                    // With no "intent_query" extra, SearchProducts is added with no arguments at
                    // all rather than with an empty query.
                    if(query_from_intent != null)
                    {
                        args.putString("intent_query",query_from_intent);
                        sp.setArguments(args);
                    }

                    fragmentTransaction.add(R.id.layout_fragment,sp,TAG_FRAG_SEARCH_PRO).commit();
                    sp.setUserVisibleHint(true);
                break;
            }
        }
        else
        {
            //Default Lucky CAM
            LuckyCampaignList default_frag = new LuckyCampaignList();
            // Uses the same tag as the TYPE_FRAG_CAM_LIST case, so code that looks up
            // TAG_FRAG_LUCKY_CAM_LIST finds either one.
            fragmentTransaction.add(R.id.layout_fragment,default_frag,TAG_FRAG_LUCKY_CAM_LIST).commit();
            default_frag.setUserVisibleHint(true);
        }
    }
}
