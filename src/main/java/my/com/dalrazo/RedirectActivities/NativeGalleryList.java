/*
 * Shows a merchant's photo albums in a two-column grid and, when an album is tapped, that album's
 * photos in a three-column grid inside a full-height bottom sheet. The first load runs only once
 * the fragment is both visible to the user and has its view. GetGalleryTask and GetPhotoTask post
 * an encrypted form payload to paged endpoints, parse the JSON on the main thread and append rows
 * to galleryFolderList or photo_list. Each task creates its adapter on the first non-empty page
 * and only notifies it afterwards. The adapters call back into ScrollMore and onPhotoScrollMore to
 * fetch the next page. The flags isPageRefresh and isPhotoListRefreshed tell each task whether to
 * clear its list and show the full progress bar, or to append a temporary loading row.
 */
package my.com.dalrazo.RedirectActivities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import my.com.dalrazo.Helper.CheckNetworkStatus;
import my.com.dalrazo.Helper.FontManager;
import my.com.dalrazo.Helper.GridDividerItemDecoration;
import my.com.dalrazo.Helper.ImageDialogViewHelper.ImageDialogViewHelper;
import my.com.dalrazo.Helper.ImageDialogViewHelper.Objects.Image;
import my.com.dalrazo.Helper.MCrypt;
import my.com.dalrazo.MainActivity;
import my.com.dalrazo.PublicClassCall.ContactDialog;
import my.com.dalrazo.PublicClassCall.StatusBarCustom;
import my.com.dalrazo.R;
import my.com.dalrazo.RedirectActivities.Adapter.GalleryListAdapter;
import my.com.dalrazo.RedirectActivities.Adapter.PhotoListAdapter;
import my.com.dalrazo.UniversalVariable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for taps and load-more calls from both adapters and for pull-to-refresh; these roles are
 * wired in onCreateView, setOnClickAction and setPhotoListAction.
 */
public class NativeGalleryList extends Fragment implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener, GalleryListAdapter.OnItemClickListener, GalleryListAdapter.OnLoadMoreListener,
PhotoListAdapter.OnItemClickListener, PhotoListAdapter.OnLoadMoreListener {

    Context context;
    StatusBarCustom sbCustom;
    GalleryListAdapter glAdapter;
    PhotoListAdapter plAdapter;
    Typeface typefaceFa, typefaceIco;
    ContactDialog contactDialog;
    GridDividerItemDecoration gdiDecoration;

    RelativeLayout layout_header_menu, layout_content, layout_disconnected, layout_no_data, layout_no_photo, layout_photo_view_disconnected;
    TextView textView_back_action, textView_bar_title, textView_font_sign, textView_data_plain, textView_album_title, textView_album_photo_quantity,
            textView_icon_text, textView_no_data_notice, textView_close_photo_list, textView_share_album;
    ProgressBar progressBar_loading, progress_bar_photo_load;
    ImageView imageView_more_menu;
    Button button_retry, button_retry_photo_list;

    SwipeRefreshLayout layout_refresh;

    RecyclerView recyclerView_item_list, recyclerView_photo_list;
    GridLayoutManager glManager, gridPhotoManager;
    Handler handler;

    /**
     * Each row maps JSON field names to their string values; a null entry marks the temporary
     * loading row at the end while a next page is fetched.
     */
    ArrayList<HashMap<String, String>> galleryFolderList, photo_list;
    /**
     * Image objects for the full-screen viewer, one per photo row.
     */
    ArrayList<Image> imagesArrayList;

    BottomSheetBehavior bsBehavior;
    View bottomPhotoView;
    BottomSheetDialog dialog_photo;
    CircleImageView imageView_album_preview;

    /**
     * Set by setUserVisibleHint and onViewCreated respectively, and cleared together in
     * onDestroyView.
     */
    private boolean mUserSeen = false, mViewCreated = false;

    /**
     * Page number of the next album request; set back to 1 on each full load and stepped back by
     * one when a page comes back empty.
     */
    int loadPage = 1;
    /**
     * isPageContinueLoaded blocks further paging after an empty or failed response; isPageRefresh
     * makes GetGalleryTask clear the list and show the full progress bar instead of appending a
     * loading row.
     */
    boolean isPageContinueLoaded = true, isPageRefresh = false;

    /**
     * Read from the arguments; the value 0 hides the back action in onCreateView.
     */
    int frag_mode = 1;
    String tab_gallery_title = "";
    /**
     * item_limit and photo_limit grow after each non-empty page and are compared with the
     * adapter's item count to decide whether another page may be fetched.
     */
    int item_limit = 0, load_photo_page = 1, photo_limit = 0;
    /**
     * Filled from the tapped album row in onItemClick; album_id builds the photo request path and
     * album_url is the text sent by the share action.
     */
    String album_id = "-1", album_url = "";
    /**
     * The photo sheet's counterparts of isPageContinueLoaded and isPageRefresh.
     */
    boolean isPhotoListContinued = true, isPhotoListRefreshed = false;

    /**
     * Argument keys read in onCreateView for the mode and the toolbar title.
     */
    public static final String INTENT_GALLERY_MODE = "intent_frag_gallery";
    public static final String INTENT_GALLERY_TAB_TITLE = "intent_gallery_title";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Only the first switch to visible counts, so later visibility changes do not reload while
        // the view lives.
        if(!mUserSeen && isVisibleToUser) {
            mUserSeen = true;
            tryViewCreatedFirstSight();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        mViewCreated = true;
        tryViewCreatedFirstSight();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both flags are cleared so that a recreated view waits again for visibility before
        // loading.
        mViewCreated = false;
        mUserSeen = false;
        // The photo sheet belongs to this view
        dialog_photo.dismiss();
    }

    /**
     * Called from both setUserVisibleHint and onViewCreated, so the load fires from whichever of
     * the two arrives second, whatever their order.
     */
    private void tryViewCreatedFirstSight() {
        if(mUserSeen && mViewCreated) {
            onLoadMainContent();
        }
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated with the attached context rather than the supplied inflater; attachToRoot is
        // false because the fragment manager adds the returned view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.plain_list, container, false);

        // The status bar helper and the contact dialog both need the host activity, so they are
        // only built while one is attached.
        if (getActivity() != null) {
            sbCustom = new StatusBarCustom(getActivity());
            contactDialog = new ContactDialog(getActivity(), context);
        }

        // Without arguments the defaults stay: mode 1 and an empty title, which falls back to the
        // default gallery title below.
        if (getArguments() != null){
            frag_mode = getArguments().getInt(INTENT_GALLERY_MODE);
            tab_gallery_title = getArguments().getString(INTENT_GALLERY_TAB_TITLE);
        }

        typefaceFa = FontManager.getTypeface(context, "fontawesome-webfont.ttf");
        typefaceIco = FontManager.getTypeface(context, "icofont.ttf");

        layout_header_menu = view.findViewById(R.id.layout_header_menu);
        textView_back_action = view.findViewById(R.id.textView_back_action);
        textView_bar_title = view.findViewById(R.id.textView_bar_title);
        imageView_more_menu = view.findViewById(R.id.imageView_more_menu);

        layout_no_data = view.findViewById(R.id.layout_no_data);
        textView_font_sign = view.findViewById(R.id.textView_font_sign);
        textView_data_plain = view.findViewById(R.id.textView_data_plain);
        textView_font_sign.setText(getResources().getString(R.string.fa_newsletter_ico));
        textView_data_plain.setText(getResources().getString(R.string.no_gallery_text));

        textView_back_action.setTypeface(typefaceFa);
        textView_font_sign.setTypeface(typefaceIco);

        if (tab_gallery_title.trim().isEmpty()){
            textView_bar_title.setText(getResources().getString(R.string.gallery_default_title));
        } else {
            textView_bar_title.setText(tab_gallery_title);
        }

        // Color.parseColor throws IllegalArgumentException if MainActivity.theme_color is not a
        // colour string it accepts, such as "#RRGGBB".
        layout_header_menu.setBackgroundColor(Color.parseColor(MainActivity.theme_color));

        layout_content = view.findViewById(R.id.layout_content);
        layout_disconnected = view.findViewById(R.id.layout_disconnected);
        button_retry = view.findViewById(R.id.button_retry);

        layout_refresh = view.findViewById(R.id.layout_refresh);
        recyclerView_item_list = view.findViewById(R.id.recyclerView_item_list);
        progressBar_loading = view.findViewById(R.id.progressBar_loading);

        recyclerView_item_list.setHasFixedSize(true);

        // Albums are laid out two per row; ScrollMore later installs a span lookup so the loading
        // row can take both columns.
        glManager = new GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false);
        recyclerView_item_list.setLayoutManager(glManager);

        // All four colour slots are red, so the refresh spinner does not cycle through colours.
        layout_refresh.setColorSchemeColors(Color.RED, Color.RED, Color.RED, Color.RED);
        layout_refresh.setOnRefreshListener(this);

        galleryFolderList = new ArrayList<HashMap<String, String>>();
        photo_list = new ArrayList<>();
        imagesArrayList = new ArrayList<>();
        // A new view gets new lists and grids, so their adapters are made again on the first load
        glAdapter = null;
        plAdapter = null;

        // INVISIBLE rather than GONE keeps the back action's space, so the header's other views
        // keep their positions.
        if (frag_mode == 0){
            textView_back_action.setVisibility(View.INVISIBLE);
        }

        // The photo sheet is built once per view and reused for every album; onItemClick only
        // refills its views and shows it.
        dialog_photo = new BottomSheetDialog(context);
        // Inflated with a null parent because setContentView attaches it to the dialog's own
        // container.
        bottomPhotoView = getLayoutInflater().inflate(R.layout.layout_photos_from_album, null);
        dialog_photo.setContentView(bottomPhotoView);

        // The behaviour is read from the content view's parent, the sheet container the dialog
        // placed it in, so this must come after setContentView.
        bsBehavior = BottomSheetBehavior.from((View) bottomPhotoView.getParent());
        // A peek height equal to the screen height lets the sheet open at full height.
        bsBehavior.setPeekHeight(getResources().getDisplayMetrics().heightPixels);

        // These views live in the dialog's content, so they are looked up through the dialog;
        // button_retry here is the sheet's own retry button, which shares the main one's id.
        imageView_album_preview = dialog_photo.findViewById(R.id.imageView_album_preview);
        textView_album_title = dialog_photo.findViewById(R.id.textView_album_title);
        textView_album_photo_quantity = dialog_photo.findViewById(R.id.textView_album_photo_quantity);

        recyclerView_photo_list = dialog_photo.findViewById(R.id.recyclerView_photo_list);
        progress_bar_photo_load = dialog_photo.findViewById(R.id.progress_bar_photo_load);
        layout_photo_view_disconnected = dialog_photo.findViewById(R.id.layout_photo_view_disconnected);
        button_retry_photo_list = dialog_photo.findViewById(R.id.button_retry);

        textView_icon_text = dialog_photo.findViewById(R.id.textView_icon_text);
        layout_no_photo = dialog_photo.findViewById(R.id.layout_no_photo);
        textView_no_data_notice = dialog_photo.findViewById(R.id.textView_no_data_notice);
        textView_close_photo_list = dialog_photo.findViewById(R.id.textView_close_photo_list);
        textView_share_album = dialog_photo.findViewById(R.id.textView_share_album);

        textView_icon_text.setText(getResources().getString(R.string.fa_image_out_ico));

        textView_icon_text.setTypeface(typefaceIco);
        textView_close_photo_list.setTypeface(typefaceFa);
        textView_share_album.setTypeface(typefaceIco);

        textView_no_data_notice.setText("No Images");

        // Photos use three columns, matching the column count given to the divider decoration in
        // GetPhotoTask.
        gridPhotoManager = new GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false);
        recyclerView_photo_list.setLayoutManager(gridPhotoManager);

        BottomSheetBehavior.BottomSheetCallback mBottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {

                // Swiping the sheet down to hidden dismisses the dialog, so the dialog does not
                // remain open with its sheet off screen.
                switch (newState){
                    case BottomSheetBehavior.STATE_HIDDEN:
                        dialog_photo.dismiss();
                        break;
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        };

        bsBehavior.setBottomSheetCallback(mBottomSheetCallback);

        // All these clicks go to onClick, which tells the sources apart by object identity.
        button_retry.setOnClickListener(this);
        textView_back_action.setOnClickListener(this);
        imageView_more_menu.setOnClickListener(this);
        button_retry_photo_list.setOnClickListener(this);
        textView_close_photo_list.setOnClickListener(this);
        textView_share_album.setOnClickListener(this);

        return view;
    }

    /**
     * Starts a fresh album load from page 1 when a network is available, otherwise shows the
     * disconnected panel. It leaves isPageRefresh as the caller set it: the first load keeps it
     * false, so with no adapter yet GetGalleryTask shows the full progress bar, while refresh and
     * retry set it true to clear existing rows first.
     */
    void onLoadMainContent(){
        if (CheckNetworkStatus.isNetworkAvailable(context)){
            layout_content.setVisibility(View.VISIBLE);
            layout_disconnected.setVisibility(View.GONE);

            // item_limit starts from 0 again so the check in ScrollMore counts only rows loaded
            // after this reset.
            loadPage = 1;
            item_limit = 0;
            new GetGalleryTask().execute("https://www.merchant-portal.example/customer/native_api/v2/merchant/"+ UniversalVariable.company_id +"/photo_albums/"+loadPage);

        } else {
            onNoWifiLayoutVisible();
        }
    }

    /**
     * Opens the photo sheet for a tapped album. Every value comes from the tapped row's views: the
     * cover image URL from the image's content description, the album id from the title's and the
     * shareable URL from the quantity's, so the album adapter must keep those descriptions set.
     */
    @Override
    public void onItemClick(View view) {

        ImageView imageView_image = view.findViewById(R.id.imageView_gallery_folder);
        TextView textView_title = view.findViewById(R.id.textView_gallery_title);
        TextView textView_quantity = view.findViewById(R.id.textView_quantity);

        // Picasso resizes to the preview's layout width and height, then centre-crops to fill it.
        Picasso.get().load(imageView_image.getContentDescription().toString())
                .resize(imageView_album_preview.getLayoutParams().width, imageView_album_preview.getLayoutParams().height)
                .centerCrop()
                .into(imageView_album_preview);

        textView_album_title.setText(textView_title.getText());
        textView_album_photo_quantity.setText(textView_quantity.getText());

        album_id = textView_title.getContentDescription().toString();
        album_url = textView_quantity.getContentDescription().toString();

        // Forces GetPhotoTask into refresh mode, so the previous album's rows are cleared and the
        // sheet's full progress bar is shown.
        isPhotoListRefreshed = true;
        onRunMainPhotoList(album_id);

        // The sheet is shown right away; the photo request fills it when it returns.
        dialog_photo.show();

    }

    /**
     * pos indexes imagesArrayList, which follows the photo grid order because each photo is
     * appended to both lists in the same loop.
     */
    @Override
    public void onPhotoItemClick(View view, int pos) {

        new ImageDialogViewHelper(context, imagesArrayList, pos).show();

    }

    /**
     * The page number is reset for every album, also after an empty one; the request itself
     * always asks for page 1.
     */
    void onRunMainPhotoList(String album_id){

        // Old rows are cleared at once so the previous album's photos do not stay on screen while
        // the new request runs; before the photo adapter exists photo_list is still empty.
        if (plAdapter != null){
            if (photo_list.size() > 0){
                photo_list.clear();
                plAdapter.notifyDataSetChanged();
            }
        }
        load_photo_page = 1;

        if (imagesArrayList.size() > 0){
            imagesArrayList.clear();
        }

        // Offline, only the sheet's disconnected panel is shown; its retry button comes back here
        // through onClick.
        if (CheckNetworkStatus.isNetworkAvailable(context)){
            new GetPhotoTask().execute("https://www.merchant-portal.example/customer/native_api/v2/merchant/"+ UniversalVariable.company_id +"/photo_album/"+album_id+"/photos/1");
        } else {
            layout_photo_view_disconnected.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Keeps the pull-to-refresh spinner up for 2000 ms, then hides it and reloads page 1 in
     * refresh mode, so the existing album rows are cleared and the full progress bar takes over.
     */
    @Override
    public void onRefresh() {

        layout_refresh.setRefreshing(true);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The delay can outlast the fragment's attachment, and getResources and the views
                // used next need an attached fragment.
                if (getActivity() == null) return;
                layout_refresh.setRefreshing(false);

                isPageRefresh = true;
                onLoadMainContent();
            }
        }, 2000);

    }

    /**
     * Called by the album adapter when the grid nears its end; this listener is only registered
     * when glAdapter is created, so glAdapter is set here. Another page is requested only when
     * item_limit has reached the adapter's item count and paging is still allowed; otherwise the
     * adapter's loading flag is cleared so it can ask again. Example: after a first page of 10
     * albums item_limit is 10; if the adapter then reports 10 items, loadPage becomes 2 and page 2
     * is requested.
     */
    @Override
    public void ScrollMore() {

        if (item_limit >= glAdapter.getItemCount()) {
            if (isPageContinueLoaded) {
                loadPage++;
                // Append mode: GetGalleryTask adds a loading row instead of clearing the list.
                isPageRefresh = false;
                new GetGalleryTask().execute("https://www.merchant-portal.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/photo_albums/" + loadPage);
            }
        } else {
            glAdapter.loading_status = false;
        }

        // The lookup is installed again on every call; it asks the adapter for each position, so
        // it also covers rows added later.
        glManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                // The loading row spans the full width
                if (glAdapter.getItem(position) == -1){
                    return glManager.getSpanCount();
                } else {
                    return 1;
                }

            }
        });
    }

    /**
     * Photo-sheet counterpart of ScrollMore: compares photo_limit with the photo adapter's count
     * and, while isPhotoListContinued holds, requests the next page for the current album_id.
     */
    @Override
    public void onPhotoScrollMore() {

        if (photo_limit >= plAdapter.getItemCount()){
            if (isPhotoListContinued){
                load_photo_page++;
                isPhotoListRefreshed = false;
                new GetPhotoTask().execute("https://www.merchant-portal.example/customer/native_api/v2/merchant/"+ UniversalVariable.company_id +"/photo_album/"+album_id+"/photos/"+load_photo_page);
            }
        } else {
            plAdapter.loading_status = false;
        }

        gridPhotoManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                // The loading row spans the full width
                if (plAdapter.getItem(position) == -1){
                    return gridPhotoManager.getSpanCount();
                } else {
                    return 1;
                }

            }
        });
    }

    @Override
    public void onClick(View view) {

        // The main retry checks the network again itself, so a tap while still offline only shows
        // the disconnected panel and toast again.
        if (view == button_retry){

            if (CheckNetworkStatus.isNetworkAvailable(context)){
                isPageRefresh = true;
                onLoadMainContent();
            } else {
                onNoWifiLayoutVisible();
            }

        } else if (view == textView_back_action){
            // Back closes the whole host activity, not just this fragment.
            if (getActivity() != null) {
                getActivity().finish();
            }
        } else if (view == imageView_more_menu){
            contactDialog.onDialogShow();
        } else if (view == button_retry_photo_list){

            // The sheet's retry reloads the current album_id from page 1 in refresh mode; offline
            // it only shows a toast and leaves the sheet's disconnected panel up.
            if (CheckNetworkStatus.isNetworkAvailable(context)){
                isPhotoListRefreshed = true;
                onRunMainPhotoList(album_id);
            } else {
                Toast.makeText(context, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
            }

        } else if (view == textView_close_photo_list){
            dialog_photo.dismiss();
        } else if (view == textView_share_album){

            // Shares album_url as plain text through the system chooser.
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, album_url );
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Choose an app:"));

        }

    }


    /**
     * Fetches one page of albums: onPreExecute prepares the list on the main thread,
     * doInBackground sends the request off it, and onPostExecute turns the response into rows.
     * doInBackground catches every exception and returns one of three shapes: the body, an empty
     * string for an empty or literal "null" body, or a string starting with "Exception";
     * onPostExecute branches on those shapes.
     */
    private class GetGalleryTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Refresh mode hides the error and empty panels and clears old rows, so the new first
            // page replaces them rather than being appended.
            if (isPageRefresh){
                progressBar_loading.setVisibility(View.VISIBLE);

                if (layout_disconnected.getVisibility() == View.VISIBLE){
                    layout_disconnected.setVisibility(View.GONE);
                }

                if (layout_no_data.getVisibility() == View.VISIBLE){
                    layout_no_data.setVisibility(View.GONE);
                }

                if (glAdapter != null) {
                    if (galleryFolderList.size() > 0) {
                        galleryFolderList.clear();
                        glAdapter.notifyDataSetChanged();
                    }
                }

            } else {
                // With rows already shown, a null entry is appended at once as the loading row so
                // onPostExecute can remove it; the insert notice is posted to the main thread's
                // queue and runs after the current call, which may be the adapter's load-more
                // callback, has returned.
                if (glAdapter != null) {
                    if (galleryFolderList.size() > 0) {

                        galleryFolderList.add(null);
                        handler = new Handler();
                        final Runnable notifyRunnable = new Runnable() {
                            public void run() {

                                glAdapter.notifyItemInserted(galleryFolderList.size() - 1);
                            }
                        };

                        handler.post(notifyRunnable);

                    } else {
                        // With no rows to append to, the full progress bar is shown as on a first
                        // load.
                        progressBar_loading.setVisibility(View.VISIBLE);
                    }
                } else {
                    progressBar_loading.setVisibility(View.VISIBLE);
                }

            }

        }

        @Override
        protected String doInBackground(String... params) {

            String result = "";

            try {
                MCrypt mCrypt = new MCrypt();
                // Every request sends the same literal value, encrypted by MCrypt and hex-encoded,
                // as the form field named payload.
                String encryptedPayload = MCrypt.bytesToHex(mCrypt.encrypt("PAYLOAD_KEY_PLACEHOLDER"));
                // Name and value are each URL-encoded in UTF-8 to build a name=value form body.
                String data = URLEncoder.encode("payload", "UTF-8") + "=" + URLEncoder.encode(encryptedPayload, "UTF-8");

                // Defined URL  where to send data
                URL url = new URL(params[0]);

                // Send POST data request

                URLConnection conn = url.openConnection();
                // Connect and read each time out after 15000 ms (15 seconds); a timeout reaches
                // the catch block and becomes an "Exception" result.
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                // Enabling output and writing the body makes an HTTP connection send the request
                // as a POST.
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(data);
                wr.flush();
                wr.close();

                // Get the server response

                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                // Lines are joined without separators, which leaves a JSON body unchanged in
                // meaning.
                StringBuilder sb = new StringBuilder();
                String line = null;

                // Read Server Response
                while ((line = reader.readLine()) != null) {
                    // Append server response in string
                    sb.append(line);
                }
                reader.close();

                result = sb.toString();

                // A literal null body is handled the same as an empty one.
                if (result.equals("null")) {
                    result = "";
                }

            } catch (Exception e) {
                e.printStackTrace();
                // onPostExecute tests for this prefix, so any body that itself starts with
                // "Exception" is handled the same way.
                result = "Exception: " + e.getMessage();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Stops if the fragment was detached while the request ran, since the views and
            // resources below need an attached fragment.
            if (getActivity() == null) return;

            // Undoes onPreExecute: in append mode the last entry is the null loading row and is
            // removed; in refresh or first-load mode the list is empty here, so only the full
            // progress bar is hidden.
            if (glAdapter != null) {
                if (galleryFolderList.size() > 0) {

                    galleryFolderList.remove(galleryFolderList.size() - 1);
                    glAdapter.notifyItemRemoved(galleryFolderList.size());
                    glAdapter.loading_status = false;

                } else {
                    progressBar_loading.setVisibility(View.GONE);
                }
            } else {
                progressBar_loading.setVisibility(View.GONE);
            }

            // An empty body shows the empty-data toast and a failure string shows the disconnected
            // panel; both block further pages until a later non-empty page sets
            // isPageContinueLoaded again.
            if (result.trim().isEmpty()){
                Toast.makeText(context, getResources().getString(R.string.data_empty), Toast.LENGTH_SHORT).show();
                isPageContinueLoaded = false;
            } else if (result.startsWith("Exception")){
                onNoWifiLayoutVisible();
                isPageContinueLoaded = false;
            } else {
                try{
                    if (layout_content.getVisibility() == View.GONE){
                        layout_content.setVisibility(View.VISIBLE);
                    }

                    // Expected shape: status "1" with a data array of albums, each carrying id,
                    // title, picture, total_photos and url; a missing key throws JSONException and
                    // shows the data-exception toast.
                    JSONObject jsonObject = new JSONObject(result);

                    if (jsonObject.getString("status").equals("1")){

                        JSONArray jsonArray = jsonObject.getJSONArray("data");

                        if (jsonArray.length() > 0){

                            isPageContinueLoaded = true;

                            if (layout_no_data.getVisibility() == View.VISIBLE) {
                                layout_no_data.setVisibility(View.GONE);
                            }

                            if (layout_refresh.getVisibility() == View.GONE){
                                layout_refresh.setVisibility(View.VISIBLE);
                            }

                            for (int i=0;i<jsonArray.length(); i++){

                                JSONObject album = jsonArray.getJSONObject(i);

                                HashMap<String, String> hashMap = new HashMap<>();
                                hashMap.put("id", album.getString("id"));
                                hashMap.put("title", album.getString("title"));
                                hashMap.put("picture", album.getString("picture"));
                                hashMap.put("total_photos", album.getString("total_photos"));
                                hashMap.put("url", album.getString("url"));

                                galleryFolderList.add(hashMap);
                            }

                            // The adapter is created on the first non-empty page and only notified
                            // afterwards; its listeners are attached once, at creation.
                            if (glAdapter != null){
                                glAdapter.notifyDataSetChanged();
                            } else {
                                glAdapter = new GalleryListAdapter(context, galleryFolderList);
                                recyclerView_item_list.setAdapter(glAdapter);
                                setOnClickAction(glAdapter);
                            }

                            // item_limit adds the whole list size, not just this page: pages of 10
                            // and 10 albums give 10 and then 10 + 20 = 30.
                            item_limit += galleryFolderList.size();

                        } else {

                            // The no-data panel replaces the grid only when no albums are loaded
                            // at all; later empty pages leave the rows shown.
                            if (galleryFolderList.size() == 0) {
                                layout_no_data.setVisibility(View.VISIBLE);
                                if (layout_refresh.getVisibility() == View.VISIBLE){
                                    layout_refresh.setVisibility(View.GONE);
                                }
                            }

                            // loadPage steps back so the next scroll asks for the same page again:
                            // an empty reply to page 3 leaves loadPage at 2, and ScrollMore asks
                            // for page 3 once more.
                            loadPage--;
                        }


                    } else {

                        // Any status other than "1" only shows a toast; rows and paging flags stay
                        // as they were.
                        Toast.makeText(context, getResources().getString(R.string.failed_reached_data), Toast.LENGTH_SHORT).show();

                    }

                } catch (JSONException e){
                    e.printStackTrace();
                    Toast.makeText(context, getResources().getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
                }
            }

        }

    }

    /**
     * Fetches one page of photos for the open album with the same request and three result shapes
     * as GetGalleryTask, but reports into the sheet's views, photo_list and imagesArrayList.
     */
    private class GetPhotoTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (isPhotoListRefreshed){
                progress_bar_photo_load.setVisibility(View.VISIBLE);

                if (layout_photo_view_disconnected.getVisibility() == View.VISIBLE){
                    layout_photo_view_disconnected.setVisibility(View.GONE);
                }

                if (layout_no_photo.getVisibility() == View.VISIBLE){
                    layout_no_photo.setVisibility(View.GONE);
                }

                // An earlier empty album may have hidden the grid, so refresh mode shows it again
                // before new rows arrive.
                if (recyclerView_photo_list.getVisibility() == View.GONE){
                    recyclerView_photo_list.setVisibility(View.VISIBLE);
                }

                if (plAdapter != null) {
                    if (photo_list.size() > 0) {
                        photo_list.clear();
                        plAdapter.notifyDataSetChanged();
                    }
                }

            } else {
                if (plAdapter != null) {
                    if (photo_list.size() > 0) {

                        photo_list.add(null);
                        handler = new Handler();
                        final Runnable notifyRunnable = new Runnable() {
                            public void run() {

                                plAdapter.notifyItemInserted(photo_list.size() - 1);
                            }
                        };

                        handler.post(notifyRunnable);

                    } else {
                        progress_bar_photo_load.setVisibility(View.VISIBLE);
                    }
                } else {
                    progress_bar_photo_load.setVisibility(View.VISIBLE);
                }

            }

        }

        @Override
        protected String doInBackground(String... params) {

            String result = "";

            try {
                MCrypt mCrypt = new MCrypt();
                String encryptedPayload = MCrypt.bytesToHex(mCrypt.encrypt("PAYLOAD_KEY_PLACEHOLDER"));
                String data = URLEncoder.encode("payload", "UTF-8") + "=" + URLEncoder.encode(encryptedPayload, "UTF-8");

                // Defined URL  where to send data
                URL url = new URL(params[0]);

                // Send POST data request

                URLConnection conn = url.openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(data);
                wr.flush();
                wr.close();

                // Get the server response

                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line = null;

                // Read Server Response
                while ((line = reader.readLine()) != null) {
                    // Append server response in string
                    sb.append(line);
                }
                reader.close();

                result = sb.toString();

                if (result.equals("null")) {
                    result = "";
                }

            } catch (Exception e) {
                e.printStackTrace();
                result = "Exception: " + e.getMessage();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (getActivity() == null) return;

            if (plAdapter != null) {
                if (photo_list.size() > 0) {

                    photo_list.remove(photo_list.size() - 1);
                    plAdapter.notifyItemRemoved(photo_list.size());
                    plAdapter.loading_status = false;

                } else {
                    progress_bar_photo_load.setVisibility(View.GONE);
                }
            } else {
                progress_bar_photo_load.setVisibility(View.GONE);
            }

            if (result.trim().isEmpty()){
                Toast.makeText(context, getResources().getString(R.string.data_empty), Toast.LENGTH_SHORT).show();
                isPhotoListContinued = false;
            } else if (result.startsWith("Exception")){

                // Failures show the sheet's disconnected panel and block further photo pages; rows
                // already shown stay.
                if (layout_photo_view_disconnected.getVisibility() == View.GONE){
                    layout_photo_view_disconnected.setVisibility(View.VISIBLE);
                }

                isPhotoListContinued = false;
            } else {
                try{
                    JSONObject jsonObject = new JSONObject(result);

                    if (jsonObject.getString("status").equals("1")){

                        JSONArray jsonArray = jsonObject.getJSONArray("data");

                        if (jsonArray.length() > 0){

                            isPhotoListContinued = true;

                            for (int i=0;i<jsonArray.length(); i++){

                                JSONObject photo = jsonArray.getJSONObject(i);

                                HashMap<String, String> hashMap = new HashMap<>();
                                hashMap.put("id", photo.getString("id"));
                                hashMap.put("title", photo.getString("title"));
                                hashMap.put("thumbnail", photo.getString("thumbnail"));
                                hashMap.put("picture", photo.getString("picture"));

                                photo_list.add(hashMap);

                                // Each photo also becomes an Image with its title and full picture
                                // URL, kept at the same index as its row.
                                imagesArrayList.add(new Image(photo.getString("title"), photo.getString("picture"), ""));

                            }

                            if (plAdapter != null){
                                plAdapter.notifyDataSetChanged();
                            } else {
                                plAdapter = new PhotoListAdapter(context, photo_list);
                                recyclerView_photo_list.setAdapter(plAdapter);

                                // Checked so the photo grid never gets a second divider
                                // decoration.
                                if (recyclerView_photo_list.getItemDecorationCount() <= 0) {
                                    gdiDecoration = new GridDividerItemDecoration(ContextCompat.getDrawable(context, R.drawable.white_divider), 3);
                                    recyclerView_photo_list.addItemDecoration(gdiDecoration);
                                }

                                setPhotoListAction(plAdapter);

                            }

                            // Like item_limit, photo_limit adds the full list size after each
                            // non-empty page.
                            photo_limit += photo_list.size();

                        } else {

                            // The no-photos panel replaces the grid only when the album has no
                            // rows at all; load_photo_page then steps back as loadPage does for
                            // albums.
                            if (photo_list.size() <= 0) {
                                layout_no_photo.setVisibility(View.VISIBLE);
                                if (recyclerView_photo_list.getVisibility() == View.VISIBLE){
                                    recyclerView_photo_list.setVisibility(View.GONE);
                                }
                            }

                            load_photo_page--;
                        }


                    } else {

                        Toast.makeText(context, getResources().getString(R.string.failed_reached_data), Toast.LENGTH_SHORT).show();

                    }

                } catch (JSONException e){
                    e.printStackTrace();
                    Toast.makeText(context, getResources().getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
                }
            }

        }

    }

    /**
     * Registers this fragment as the album adapter's click and load-more listener; called once,
     * right after that adapter is created.
     */
    void setOnClickAction(GalleryListAdapter adapter){
        adapter.setOnItemClickListener(this);
        adapter.setOnLoadMoreListener(this);
    }

    /**
     * Photo-adapter counterpart, called once right after the photo adapter is created.
     */
    void setPhotoListAction(PhotoListAdapter adapter){
        adapter.setOnItemClickListener(this);
        adapter.setOnLoadMoreListener(this);
    }

    /**
     * Swaps the album content for the disconnected panel and shows the check-connection toast; the
     * photo sheet's own disconnected panel is handled separately.
     */
    void onNoWifiLayoutVisible() {
        if (layout_content.getVisibility() ==  View.VISIBLE) {
            layout_content.setVisibility(View.GONE);
        }

        if (layout_disconnected.getVisibility() == View.GONE) {
            layout_disconnected.setVisibility(View.VISIBLE);
        }

        Toast.makeText(context, getResources().getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
    }
}
