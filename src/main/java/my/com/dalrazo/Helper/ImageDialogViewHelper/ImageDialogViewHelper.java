/*
 * Builds and shows a dialog for one entry of a photo list. Construct it with the list and an
 * index, then call show: that inflates the image layout, sets the title, has Picasso load the
 * picture URL into the image view and shows the view in an AlertDialog.
 */
package my.com.dalrazo.Helper.ImageDialogViewHelper;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import my.com.dalrazo.Helper.ImageDialogViewHelper.Objects.Image;
import my.com.dalrazo.R;

/**
 * Shows one photo of a list in a dialog: the picture loaded from its URL and its title.
 */
public class ImageDialogViewHelper
{
    private Context context;
    private ArrayList<Image> images;
    private int position;

    public ImageDialogViewHelper(Context context, ArrayList<Image> images, int position)
    {
        this.context = context;
        this.images = images;
        this.position = position;
    }

    public void show()
    {
        // position must be a valid index into images, or get throws IndexOutOfBoundsException.
        Image image = images.get(position);

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_image_view, null);
        ImageView imageView_photo = view.findViewById(R.id.imageView_photo);
        TextView textView_photo_title = view.findViewById(R.id.textView_photo_title);

        textView_photo_title.setText(image.getTitle());
        // Picasso loads asynchronously, so the dialog can appear before the picture does.
        Picasso.get().load(image.getPicture()).into(imageView_photo);

        new AlertDialog.Builder(context)
                .setView(view)
                .show();
    }
}
