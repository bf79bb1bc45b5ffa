/*
 * Binds ClockfaceItem rows into a RecyclerView. Each bind sets the texts and shows a placeholder,
 * and when the item has an image URL it starts a thread that downloads and decodes the image. The
 * image view's tag holds the URL the row currently wants, and the bitmap is applied on the UI
 * thread only if the tag still matches. A tap passes "details?id=<package>" to the app's store
 * helper.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lansavan.analogclocksbatterysavewallpaperlite.R;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * Rows of the more-clockfaces list: the item's image, title and description. A tap opens the
 * item's page in the store.
 */
public class ClockfaceAdapter extends RecyclerView.Adapter<ClockfaceAdapter.Holder> {
    private final Context context;
    private ArrayList<ClockfaceItem> items;

    public ClockfaceAdapter(Context context, ArrayList<ClockfaceItem> items) {
        this.context = context;
        this.items = items;
    }

    public void updateItems(ArrayList<ClockfaceItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.clockface_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        final ClockfaceItem item = items.get(position);
        holder.title.setText(item.title);
        holder.description.setText(item.description);
        // Resetting here keeps a recycled row from showing the previous item's image while the new
        // one loads, or when this item has none.
        holder.image.setImageResource(R.drawable.clockface_placeholder);
        // The tag is set even for an empty URL, so a download still pending for an earlier item on
        // this row fails the check in loadImage.
        holder.image.setTag(item.imageUrl);
        // An empty URL skips the download and leaves the placeholder; imageUrl must not be null
        // here.
        if (!item.imageUrl.isEmpty()) {
            loadImage(holder.image, item.imageUrl);
        }
        // The item is captured per bind, so each row's listener opens its own package.
        holder.itemView.setOnClickListener(view -> AppContext.store().openUrl(context, "details?id=" + item.packageName));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** Loads the image off the main thread; a row rebound to another item in the meantime keeps its own. */
    private static void loadImage(final ImageView view, final String url) {
        // Starts one new thread per bind with no cancellation, so a row that scrolls away still
        // finishes its download.
        new Thread(() -> {
            try (InputStream in = new URL(url).openStream()) {
                final Bitmap bitmap = BitmapFactory.decodeStream(in);
                // Views may be touched only on the main thread, so the result is posted back to
                // the view.
                view.post(() -> {
                    // Suppose a row is bound to A and then rebound to B before A's image arrives:
                    // the tag now holds B's URL, so A's bitmap is dropped. A null decode leaves
                    // the placeholder.
                    if (bitmap != null && url.equals(view.getTag())) {
                        view.setImageBitmap(bitmap);
                    }
                });
            } catch (Exception e) {
                // Any failure, whether a bad URL, the network or the stream, is only logged, and
                // the placeholder stays.
                Log.e("ClockfaceAdapter", "Image not loaded: " + url + " " + e);
            }
        }).start();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;
        final TextView description;

        Holder(View view) {
            super(view);
            image = view.findViewById(R.id.clockfaceImageView);
            title = view.findViewById(R.id.clockfaceTitleTextView);
            description = view.findViewById(R.id.clockfaceDescriptionTextView);
        }
    }
}
