/*
 * Backs a list of save archives: setArchives stores the list and refreshes, and getView inflates
 * or reuses a row through ArchiveViewHolder, fills in name and time, and sizes the info area by
 * whether the archive's local picture file exists. The four row buttons forward clicks to an
 * optional ArchiveActionListener, and a click does nothing while it is null. The list is kept by
 * reference, so removeItem also changes the caller's list. Thumbnails are decoded on the calling
 * thread each time a row binds.
 */
package com.norvinor.library.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvinor.DimenRes;
import com.norvinor.IdRes;
import com.norvinor.LayoutRes;
import com.norvinor.library.AiwuApplication;
import com.norvinor.library.OperateManager;
import com.norvinor.library.bean.ArchiveBean;
import com.norvinor.library.ui.FileUtils;

import java.io.File;
import java.util.List;

public class ArchiveAdapter extends BaseAdapter {
    /**
     * Pixel sizes are read once per adapter from the application resources: thumbLarge bounds the
     * decoded thumbnail, and thumbMedium and thumbSmall are the row heights with and without a
     * picture.
     */
    private int thumbLarge = AiwuApplication.getContext().getResources().getDimensionPixelOffset(DimenRes.qb_px_160);
    private int thumbMedium = AiwuApplication.getContext().getResources().getDimensionPixelOffset(DimenRes.qb_px_80);
    private int thumbSmall = AiwuApplication.getContext().getResources().getDimensionPixelOffset(DimenRes.qb_px_60);
    /**
     * Null until setArchives is called; getCount then reports 0, so the list shows no rows.
     */
    private List<ArchiveBean> archives;
    private ArchiveActionListener listener;

    public void setListener(ArchiveActionListener listener) {
        this.listener = listener;
    }

    public void setArchives(List<ArchiveBean> archives) {
        this.archives = archives;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return archives == null ? 0 : archives.size();
    }

    @Override
    public ArchiveBean getItem(int position) {
        // Returns null only when no list is set; an out-of-range position still throws from
        // List.get.
        return archives == null ? null : archives.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids are not distinct.
        return 0;
    }

    /**
     * The int argument selects List.remove(int index), so the entry at that position is removed;
     * an out-of-range position throws.
     */
    public void removeItem(int position) {
        if (archives == null) {
            return;
        }
        archives.remove(position);
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Context context = parent.getContext();
        ArchiveViewHolder viewHolder;
        // A recycled row already carries its holder as its tag, so the findViewById lookups run
        // once per inflated row.
        if (convertView == null) {
            viewHolder = new ArchiveViewHolder();
            convertView = LayoutInflater.from(context).inflate(LayoutRes.item_archive, null);
            viewHolder.layoutInfo = convertView.findViewById(IdRes.layout_info);
            viewHolder.pictureView = convertView.findViewById(IdRes.iv_picture);
            viewHolder.nameView = convertView.findViewById(IdRes.tv_name);
            viewHolder.timeView = convertView.findViewById(IdRes.tv_time);
            viewHolder.shareButton = convertView.findViewById(IdRes.btn_share_archive);
            viewHolder.readButton = convertView.findViewById(IdRes.btn_read_archive);
            viewHolder.coverButton = convertView.findViewById(IdRes.btn_cover_archive);
            viewHolder.deleteButton = convertView.findViewById(IdRes.btn_delete_archive);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ArchiveViewHolder) convertView.getTag();
        }

        // Reads the list directly; rows only exist while getCount is positive, and that needs a
        // non-null list.
        final ArchiveBean archive = archives.get(position);
        File bitmapFile = null;
        // TextUtils.isEmpty covers both null and empty paths, and either leaves bitmapFile null.
        if (!TextUtils.isEmpty(archive.getLocalPicturePath())) {
            bitmapFile = new File(archive.getLocalPicturePath());
        }

        ViewGroup.LayoutParams layoutParams = viewHolder.layoutInfo.getLayoutParams();
        // With no path or no file on disk, the row is short and the picture is hidden and cleared,
        // so a recycled row does not keep the previous archive's image.
        if (bitmapFile == null || !bitmapFile.exists()) {
            layoutParams.height = thumbSmall;
            viewHolder.pictureView.setVisibility(View.GONE);
            viewHolder.pictureView.setImageDrawable(null);
        } else {
            layoutParams.height = thumbMedium;
            viewHolder.pictureView.setVisibility(View.VISIBLE);
            // The thumbnail is requested at thumbLarge in both dimensions; a null result clears
            // the image instead of leaving the old one.
            Bitmap bitmap = FileUtils.loadThumbnail(archive.getLocalPicturePath(), thumbLarge, thumbLarge);
            if (bitmap != null) {
                viewHolder.pictureView.setImageBitmap(bitmap);
            } else {
                viewHolder.pictureView.setImageDrawable(null);
            }
        }
        // Reassigning the params applies the changed height; editing the object's fields alone
        // does not request a new layout.
        viewHolder.layoutInfo.setLayoutParams(layoutParams);

        viewHolder.nameView.setText(archive.getName());
        viewHolder.timeView.setText(archive.getFileTime());
        // Share shows only when marketGameId is nonzero, the type is not NETWORK, and no game has started.
        viewHolder.shareButton.setVisibility(OperateManager.marketGameId != 0 && archive.getType() != ArchiveBean.NETWORK && !OperateManager.isGameStarted() ? View.VISIBLE : View.GONE);
        // Listeners are replaced on every bind, so the captured archive and position belong to the
        // row now shown, not the one the view last displayed.
        viewHolder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Share passes the whole bean; the other three buttons pass only the archive
                    // id.
                    listener.onShare(archive, position);
                }

            }
        });
        viewHolder.readButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRead(archive.getId(), position);
                }

            }
        });
        // Cover shows only for type NORMAL.
        viewHolder.coverButton.setVisibility(archive.getType() == ArchiveBean.NORMAL ? View.VISIBLE : View.GONE);
        viewHolder.coverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCover(archive.getId(), position);
                }
            }
        });
        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDelete(archive.getId(), position);
                }
            }
        });

        return convertView;
    }

    /**
     * Caches the row's child views and is stored as the row's tag.
     */
    static class ArchiveViewHolder {
        ViewGroup layoutInfo;
        ImageView pictureView;
        TextView nameView;
        TextView timeView;
        Button shareButton;
        Button readButton;
        Button coverButton;
        Button deleteButton;
    }

    /**
     * Row button callbacks, each given the row position at the time of binding.
     */
    public interface ArchiveActionListener {
        void onShare(ArchiveBean archiveBean, int position);
        void onRead(int archiveId, int position);
        void onCover(int archiveId, int position);
        void onDelete(int archiveId, int position);
    }
}
