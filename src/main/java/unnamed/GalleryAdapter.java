/*
 * RecyclerView adapter that shows either a list of folders or a grid of image paths, switched by
 * showFolders. It also tracks a selection of up to nine images. Folder taps pass the folder label
 * to the listener, and image taps toggle selection. selectedPaths keeps the picks in tap order,
 * and selectionOrder maps each selected path to its 1-based badge number. Long taps open the
 * detail screen on the whole image list. The setters only swap fields and never notify, so callers
 * must refresh the adapter themselves after using them.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import jp.velberia.fitness.fitness.ui.ImageDetailActivity;

public class GalleryAdapter extends RecyclerView.Adapter {

    public Context context;

    /**
     * Holds KeyedEntry items: label is shown as the folder name and passed to the listener, index
     * is shown as the count, and description is the image source loaded as the cover.
     */
    public ArrayList folders = new ArrayList();
    public ArrayList images = new ArrayList();
    public boolean showFolders = true;
    public ArrayList selectedPaths = new ArrayList();
    /**
     * Maps each selected path to its 1-based position; it must stay in step with selectedPaths,
     * whose size is used as the nine-item limit.
     */
    public HashMap selectionOrder = new HashMap();
    public FolderSelectListener listener;
    /**
     * Side length of the square image cells, a quarter of the screen width; for example, a width
     * of 1080 px gives 270 px cells.
     */
    public int thumbnailSize;
    /**
     * True once nine images are selected; while it is set, unselected cells are drawn at half
     * alpha.
     */
    public boolean selectionFull = false;

    public GalleryAdapter(Context context, FolderSelectListener listener) {
        this.context = context;
        this.listener = listener;
        this.thumbnailSize = NetworkUtils.getScreenWidth(this.context) / 4;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row shares one type, so the whole list changes kind when showFolders flips: 0
        // means folder rows and 1 means image cells.
        return this.showFolders ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new FolderViewHolder(LayoutInflater.from(this.context).inflate(LayoutRes.item_image_folder, parent, false));
        } else {
            return new ImageViewHolder(LayoutInflater.from(this.context).inflate(LayoutRes.item_gallery_image, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FolderViewHolder) {
            FolderViewHolder folderHolder = (FolderViewHolder) holder;
            KeyedEntry entry = (KeyedEntry) this.folders.get(position);
            folderHolder.name.setText(entry.label);
            folderHolder.count.setText(String.valueOf(entry.index));
            // The context is cast to Activity here and for image cells, so the adapter must be
            // created with an Activity.
            ImageManager.loadScaledImage((Activity) this.context, folderHolder.image, entry.description, DrawableRes.default_image, true, true);
        } else if (holder instanceof ImageViewHolder) {
            ImageViewHolder imageHolder = (ImageViewHolder) holder;
            String imagePath = (String) this.images.get(position);
            ViewGroup.LayoutParams layoutParams = imageHolder.image.getLayoutParams();
            layoutParams.width = this.thumbnailSize;
            layoutParams.height = this.thumbnailSize;
            imageHolder.image.setLayoutParams(layoutParams);
            ImageManager.loadScaledImage((Activity) this.context, imageHolder.image, imagePath, DrawableRes.default_image, true, true);
            if (this.selectionOrder.get(imagePath) == null) {
                imageHolder.badge.setVisibility(View.GONE);
                // An unselected cell is dimmed only while the selection is full, showing that no
                // more can be added.
                imageHolder.image.setAlpha(this.selectionFull ? 0.5f : 1.0f);
            } else {
                imageHolder.badge.setVisibility(View.VISIBLE);
                imageHolder.badge.setText(String.valueOf(this.selectionOrder.get(imagePath)));
                imageHolder.image.setAlpha(1.0f);
            }
        }
    }

    @Override
    public int getItemCount() {
        return this.showFolders ? this.folders.size() : this.images.size();
    }

    public void setFolders(ArrayList folders) {
        this.folders = folders;
    }

    public void setImages(ArrayList images) {
        this.images = images;
    }

    public void setSelectionOrder(HashMap selectionOrder) {
        this.selectionOrder = selectionOrder;
    }

    public void setSelectedPaths(ArrayList selectedPaths) {
        this.selectedPaths = selectedPaths;
    }

    /**
     * Returns the live list, not a copy, so changes made by the caller alter the adapter's
     * selection.
     */
    public ArrayList getSelectedItems() {
        return this.selectedPaths;
    }

    public boolean getShowFolders() {
        return this.showFolders;
    }

    public void setShowFolders(boolean showFolders) {
        this.showFolders = showFolders;
    }

    public class FolderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView image;
        public TextView name;
        public TextView count;

        public FolderViewHolder(View itemView) {
            super(itemView);
            this.image = itemView.findViewById(ViewIds.folder_image);
            this.name = itemView.findViewById(ViewIds.folder_name);
            this.count = itemView.findViewById(ViewIds.folder_count);
            ((RelativeLayout) itemView.findViewById(ViewIds.folder_layout)).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == ViewIds.folder_layout) {
                int position = getAdapterPosition();
                // getAdapterPosition is negative while the holder has no valid position, so the
                // tap is ignored.
                if (position < 0) {
                    return;
                }
                if (GalleryAdapter.this.listener != null) {
                    GalleryAdapter.this.listener.onFolderSelected(((KeyedEntry) GalleryAdapter.this.folders.get(position)).label);
                }
            }
        }
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public ImageView image;
        public TextView badge;

        public ImageViewHolder(View itemView) {
            super(itemView);
            this.image = itemView.findViewById(ViewIds.gallery_image);
            this.badge = itemView.findViewById(ViewIds.gallery_text);
            this.image.setOnClickListener(this);
            this.image.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == ViewIds.gallery_image) {
                int position = getAdapterPosition();
                if (position < 0) {
                    return;
                }
                String imagePath = (String) GalleryAdapter.this.images.get(position);
                if (GalleryAdapter.this.selectionOrder.get(imagePath) == null) {
                    // At most nine images can be selected
                    if (GalleryAdapter.this.selectedPaths.size() == 9) {
                        return;
                    }
                    GalleryAdapter.this.selectedPaths.add(imagePath);
                    // The new path takes the next number; for example, with three already selected
                    // it gets 4.
                    GalleryAdapter.this.selectionOrder.put(imagePath, GalleryAdapter.this.selectionOrder.size() + 1);
                    if (GalleryAdapter.this.selectedPaths.size() == 9) {
                        GalleryAdapter.this.selectionFull = true;
                    }
                    // When the ninth pick fills the selection, every other cell must be redrawn
                    // dimmed, so the whole list is refreshed; otherwise only this cell's badge is
                    // updated.
                    if (GalleryAdapter.this.selectionFull) {
                        GalleryAdapter.this.notifyDataSetChanged();
                    } else {
                        this.badge.setVisibility(View.VISIBLE);
                        this.badge.setText(String.valueOf(GalleryAdapter.this.selectionOrder.get(imagePath)));
                    }
                } else {
                    // The number is read before the entry is removed because it is the threshold
                    // for renumbering.
                    int order = (Integer) GalleryAdapter.this.selectionOrder.get(imagePath);
                    GalleryAdapter.this.selectedPaths.remove(imagePath);
                    GalleryAdapter.this.selectionOrder.remove(imagePath);
                    // Move every later selection one place forward
                    for (Map.Entry entry : (Set<Map.Entry>) GalleryAdapter.this.selectionOrder.entrySet()) {
                        // For example, removing B from {A=1, B=2, C=3} renumbers C to 2, so badge
                        // numbers stay contiguous.
                        if (((Integer) entry.getValue()) > order) {
                            GalleryAdapter.this.selectionOrder.put((String) entry.getKey(), ((Integer) entry.getValue()) - 1);
                        }
                    }
                    // Any removal drops the count below nine, so dimming is lifted and all cells
                    // are redrawn with their new numbers.
                    GalleryAdapter.this.selectionFull = false;
                    GalleryAdapter.this.notifyDataSetChanged();
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (v.getId() == ViewIds.gallery_image) {
                int position = getAdapterPosition();
                if (position < 0) {
                    return false;
                }
                // Passes the full image list and the tapped position, with str_local set to true,
                // so the detail screen opens at this image.
                Intent intent = new Intent(GalleryAdapter.this.context, ImageDetailActivity.class);
                intent.putExtra("str_index", position);
                intent.putExtra("str_images", GalleryAdapter.this.images);
                intent.putExtra("str_local", true);
                GalleryAdapter.this.context.startActivity(intent);
                return true;
            }
            return false;
        }
    }

    public interface FolderSelectListener {
        void onFolderSelected(String folderName);
    }
}
