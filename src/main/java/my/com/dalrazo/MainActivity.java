package my.com.dalrazo;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import my.com.dalrazo.RedirectActivities.ContactUsNative;
import my.com.dalrazo.RedirectActivities.IntentFragActivity;
import my.com.dalrazo.RedirectActivities.LuckyCampaign.LuckyCampaignList;
import my.com.dalrazo.RedirectActivities.NativeGalleryList;
import my.com.dalrazo.RedirectActivities.NativeNewsList;

/**
 * Home page. Takes the merchant settings Splashscreen hands over, shows the pages that have a tab
 * mode as tabs, and opens the other pages from the header menu through IntentFragActivity.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, PopupMenu.OnMenuItemClickListener
{
    // Merchant settings handed over by Splashscreen, read by the pages
    public static String theme_color = "#3F51B5";
    public static String com_name;
    public static String member_status = "0";
    // Contact values offered by ContactDialog
    public static String contact_call, contact_email, contact_whatsapp, contact_messenger;

    // Tab titles, in the order of the pages in MainPagerAdapter
    final int[] tab_titles = {R.string.latest_news_title, R.string.gallery_default_title, R.string.contact_us_title, R.string.shake_campaign_title};

    String banner;
    RelativeLayout layout_header_menu;
    TextView textView_bar_title, textView_main_menu;
    ImageView imageView_banner;
    TabLayout tabLayout_main;
    ViewPager viewPager_main;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Splashscreen reads this: 1 means the app is already running
        UniversalVariable.app_state = 1;

        // Splashscreen sends no extras when the settings could not be fetched, so the statics keep
        // their values then.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null)
        {
            theme_color = bundle.getString(Splashscreen.TAG_THEME_COLOR, theme_color);
            com_name = bundle.getString(Splashscreen.TAG_COMPANY_NAME, com_name);
            member_status = bundle.getString("member_has_details", member_status);
            contact_call = bundle.getString(Splashscreen.TAG_CALL, contact_call);
            contact_email = bundle.getString(Splashscreen.TAG_EMAIL, contact_email);
            contact_whatsapp = bundle.getString(Splashscreen.TAG_WHATSAPP, contact_whatsapp);
            contact_messenger = bundle.getString(Splashscreen.TAG_MESSENGER, contact_messenger);
            banner = bundle.getString(Splashscreen.TAG_BANNER);
        }

        layout_header_menu = findViewById(R.id.layout_header_menu);
        textView_bar_title = findViewById(R.id.textView_bar_title);
        textView_main_menu = findViewById(R.id.textView_main_menu);
        imageView_banner = findViewById(R.id.imageView_banner);
        tabLayout_main = findViewById(R.id.tabLayout_main);
        viewPager_main = findViewById(R.id.viewPager_main);

        layout_header_menu.setBackgroundColor(Color.parseColor(theme_color));

        if(com_name != null && !com_name.trim().isEmpty())
        {
            textView_bar_title.setText(com_name);
        }
        else
        {
            textView_bar_title.setText(getResources().getString(R.string.app_name));
        }

        // Picasso refuses an empty path, so the banner shows only when one was sent
        if(banner != null && !banner.trim().isEmpty())
        {
            imageView_banner.setVisibility(View.VISIBLE);
            Picasso.get().load(banner).into(imageView_banner);
        }

        // All pages stay alive: ContactUsNative inflates its map fragment into this activity's
        // fragment manager, and inflating it again for a recreated view would fail on the
        // duplicate id.
        viewPager_main.setOffscreenPageLimit(tab_titles.length - 1);
        viewPager_main.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));
        tabLayout_main.setupWithViewPager(viewPager_main);

        textView_main_menu.setOnClickListener(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        UniversalVariable.app_state = 0;
    }

    @Override
    public void onClick(View v)
    {
        if(v == textView_main_menu)
        {
            PopupMenu popupMenu = new PopupMenu(this, textView_main_menu);
            popupMenu.inflate(R.menu.main_menu);
            popupMenu.setOnMenuItemClickListener(this);
            popupMenu.show();
        }
    }

    // Each menu item opens its page in IntentFragActivity, named by data_type
    @Override
    public boolean onMenuItemClick(MenuItem item)
    {
        Intent intent = new Intent(this, IntentFragActivity.class);
        switch (item.getItemId())
        {
            case R.id.menu_notifications:
                intent.putExtra(IntentFragActivity.INTENT_DATA_TYPE, IntentFragActivity.TYPE_NOTIFICATION);
            break;

            case R.id.menu_search:
                intent.putExtra(IntentFragActivity.INTENT_DATA_TYPE, IntentFragActivity.TYPE_SEARCH_PRO);
            break;

            case R.id.menu_timeline:
                intent.putExtra(IntentFragActivity.INTENT_DATA_TYPE, IntentFragActivity.TYPE_TIMELINE);
            break;

            case R.id.menu_records:
                intent.putExtra(IntentFragActivity.INTENT_DATA_TYPE, IntentFragActivity.TYPE_RECORD_LIST);
                intent.putExtra("record_list", 0);
                intent.putExtra("record_title", getResources().getString(R.string.menu_records_text));
            break;

            case R.id.menu_shake_records:
                intent.putExtra(IntentFragActivity.INTENT_DATA_TYPE, IntentFragActivity.TYPE_FRAG_SHAKE_RECORD);
            break;

            case R.id.menu_locate_us:
                intent.putExtra(IntentFragActivity.INTENT_DATA_TYPE, IntentFragActivity.TYPE_LOCATION);
            break;

            default:
                return false;
        }
        startActivity(intent);
        return true;
    }

    /**
     * The pages with a tab mode, each with that mode set (it hides their back action). The pager
     * calls setUserVisibleHint, which starts each page's first load when its tab is shown.
     */
    private class MainPagerAdapter extends FragmentPagerAdapter
    {
        MainPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {
            Fragment fragment;
            Bundle args = new Bundle();
            switch (position)
            {
                case 0:
                    fragment = new NativeNewsList();
                    args.putInt(NativeNewsList.INTENT_NEWS_MODE, 0);
                    // The page trims its title, so it must not be null; "" gives the default title
                    args.putString(NativeNewsList.INTENT_NEWS_TAB_TITLE, "");
                break;

                case 1:
                    fragment = new NativeGalleryList();
                    args.putInt(NativeGalleryList.INTENT_GALLERY_MODE, 0);
                    args.putString(NativeGalleryList.INTENT_GALLERY_TAB_TITLE, "");
                break;

                case 2:
                    // Only the key's presence counts: it hides the back action. Without
                    // intent_mode the company's own contact page loads.
                    fragment = new ContactUsNative();
                    args.putString(ContactUsNative.INTENT_LOAD_CONTACT_MODE, "1");
                break;

                default:
                    // Any non-null value hides the back action
                    fragment = new LuckyCampaignList();
                    args.putString(LuckyCampaignList.INTENT_LOAD_SHAKE_MODE, "1");
                break;
            }
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount()
        {
            return tab_titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return getResources().getString(tab_titles[position]);
        }
    }
}
