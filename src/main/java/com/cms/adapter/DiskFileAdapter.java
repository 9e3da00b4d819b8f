/*
 * Renders file entries in a mode held in windowType, one of five constants: plain listing, upload
 * list, active downloads, downloaded files and multi-select. A row whose itemType is 1 is a status
 * row with a spinner and text instead of a file. Each inflated row is kept in viewList, and its
 * holder records its position, so updatePercentProgress can push progress straight into a visible
 * bar without a full redraw. Start, pause and cancel-upload taps are forwarded to listeners set by
 * the caller. The media player and play map come from FileDownloadQuene, which also receives the
 * parent ListView.
 */
package com.cms.adapter;

import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.utils.FileDownloadQuene;
import com.cms.attachment.Attachment;
import com.cms.common.AsyncMediaPlayer;
import com.cms.common.DiskUtil;
import com.cms.common.Util;
import com.cms.db.model.DiskFilesInfoImpl;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class DiskFileAdapter extends BaseAdapter<DiskFilesInfoImpl, DiskFileAdapter.FuncHolder> {
    /**
     * Used both to parse upload dates and to format them back, so the displayed time always has
     * this pattern.
     */
    protected final SimpleDateFormat PARSE_DATE = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    private final AsyncMediaPlayer mediaPlay;
    /**
     * Maps a row position to its play state; the playback callbacks set an entry back to 0.
     */
    private final HashMap<Integer, Integer> playVoice;

    // SHOW_FILE 通知可点击下载
    // UPLOAD_FILE 通知可点击进行上传
    // DOWNLOADING_FILE 显示下载状态
    // DOWNLOADED_FILE 显示已下载文件列表
    public final static int SHOW_FILE = 0;
    public final static int UPLOAD_FILE = 1;
    public final static int DOWNLOADING_FILE = 2;
    public final static int DOWNLOADED_FILE = 3;
    /**
     * In this mode each row shows a checkbox bound to isSelected, and the progress bar is hidden.
     */
    public final static int SELECT_FILE = 4;

    /**
     * Starts as SHOW_FILE and is read on each fillView, so a new mode shows only after rows are
     * filled again.
     */
    private int windowType = 0;
    private OnUploadButtonClickListener onUploadButtonClickListener;
    /**
     * Collects every view made by getView; updatePercentProgress searches it by holder position.
     */
    ArrayList<View> viewList;

    private FileDownloadQuene fileDownloadQuene;
    protected ListView parentListView;

    public DiskFileAdapter(Context context) {
        super(context);
        // The player and the play map are taken from this queue object instead of being created
        // here, so the state lives with the queue.
        fileDownloadQuene = FileDownloadQuene.getInstance(context);
        mediaPlay = fileDownloadQuene.getMediaPlay();
        playVoice = fileDownloadQuene.getPlayVoice();

        viewList = new ArrayList<View>();
    }

    public int getWindowType() {
        return windowType;
    }

    public void setWindowType(int windowType) {
        this.windowType = windowType;
    }

    public void setParentListView(ListView parentListView) {
        this.parentListView = parentListView;
        // The same list view is also handed to the download queue.
        fileDownloadQuene.setListView(parentListView);
    }

    @Override
    protected View getView(int position) {
        View v = mInflater.inflate(R.layout.activity_disk_files_item, null);
        FuncHolder fHolder = new FuncHolder();
        fHolder.att_img = (ImageView) v.findViewById(R.id.att_img);
        fHolder.download_start_iv = (ImageView) v
                .findViewById(R.id.download_start_iv);
        fHolder.download_finish_iv = (ImageView) v
                .findViewById(R.id.download_finish_iv);
        fHolder.download_pause_iv = (ImageView) v
                .findViewById(R.id.download_pause_iv);
        fHolder.upload_delete_iv = (ImageView) v
                .findViewById(R.id.upload_delete_iv);
        fHolder.download_select_iv = (CheckBox) v
                .findViewById(R.id.download_select_iv);
        fHolder.download_progressBar = (ProgressBar) v
                .findViewById(R.id.pb_download_file);
        fHolder.att_name = (TextView) v.findViewById(R.id.att_name);
        fHolder.att_time = (TextView) v.findViewById(R.id.att_time);
        fHolder.att_uploader = (TextView) v.findViewById(R.id.att_uploader);
        fHolder.att_size = (TextView) v.findViewById(R.id.att_size);
        fHolder.content_container = (ViewGroup) v.findViewById(R.id.content_container);
        fHolder.loading_container = (ViewGroup) v.findViewById(R.id.loading_container);
        fHolder.loading_progressbar = (ProgressBar) v.findViewById(R.id.loading_progressbar);
        fHolder.loading_text = (TextView) v.findViewById(R.id.loading_text);

        v.setTag(fHolder);
        // This registration is what lets updatePercentProgress reach the row later.
        viewList.add(v);
        return v;
    }

    @Override
    protected void fillView(final FuncHolder holder,
                            final DiskFilesInfoImpl info, final int position) {
        // itemType 1 marks a status row: the file content is hidden, and the return below skips
        // every file binding.
        if (info.itemType == 1) {
            holder.content_container.setVisibility(View.GONE);
            holder.loading_container.setVisibility(View.VISIBLE);

            // loadingState 1 hides the whole status area, -1 shows only the text with no spinner,
            // and any other value shows both spinner and text.
            if (info.loadingState == 1) {
                holder.loading_container.setVisibility(View.GONE);
            } else if (info.loadingState == -1) {
                holder.loading_progressbar.setVisibility(View.GONE);
                holder.loading_text.setVisibility(View.VISIBLE);
                holder.loading_text.setText(info.loadingText);
            } else {
                holder.loading_progressbar.setVisibility(View.VISIBLE);
                holder.loading_text.setVisibility(View.VISIBLE);
                holder.loading_text.setText(info.loadingText);

            }

            return;
        }

        // Recorded so updatePercentProgress can match this view to its item.
        holder.position = position;
        holder.content_container.setVisibility(View.VISIBLE);
        holder.loading_container.setVisibility(View.GONE);
        String strType = info.getFileType();
        // A non-empty type that is not the folder label is re-derived from the file name; an empty
        // type and the folder label reach getImageById unchanged.
        if (!Util.isNullOrEmpty(strType) && !strType.equals("文件夹")) {
            strType = DiskUtil.getFileType(info.getFileName());
        }
        int fileType = DiskUtil.getImageById(strType);
        holder.att_img.setImageResource(fileType);
        holder.att_name.setText(info.getFileName());

        if (info.getUploadDate() == null || info.getUploadDate().isEmpty()) {
            holder.att_time.setText("");
        } else {
            // Parses and re-formats with the same pattern; if parsing fails, parseDate returns a
            // Calendar still holding the current time, so that time is shown.
            String headerDate = PARSE_DATE.format(parseDate(
                    info.getUploadDate()).getTime());
            holder.att_time.setText(headerDate);
        }

        holder.att_size.setText(DiskUtil.getPrintSize(info.getFileSize()));
        holder.att_uploader.setText("上传者:" + info.getUploadUserName());

        // visable item
        holder.download_start_iv.setVisibility(View.GONE);
        // All three buttons are hidden first, and then each mode below turns on only what it
        // needs.
        holder.download_pause_iv.setVisibility(View.GONE);
        holder.download_finish_iv.setVisibility(View.GONE);
        if (windowType == SHOW_FILE) {
            holder.download_progressBar.setVisibility(View.GONE);
        }
        // Upload mode hides the uploader, shows the cancel button and keeps the progress bar
        // visible.
        if (windowType == UPLOAD_FILE) {
            holder.att_uploader.setVisibility(View.GONE);
            holder.upload_delete_iv.setVisibility(View.VISIBLE);
            holder.download_progressBar.setVisibility(View.VISIBLE);
        }
        if (windowType == DOWNLOADING_FILE) {
            // State 8 shows the start button; any other state shows the pause button.
            holder.download_progressBar.setVisibility(View.VISIBLE);
            // 下载状态栏 start/pause 按钮处理
            if (info.state == 8) {
                holder.download_start_iv.setVisibility(View.VISIBLE);
                holder.download_pause_iv.setVisibility(View.GONE);
            } else {
                holder.download_start_iv.setVisibility(View.GONE);
                holder.download_pause_iv.setVisibility(View.VISIBLE);
            }
        }

        if (windowType == DOWNLOADED_FILE) {
            holder.download_progressBar.setVisibility(View.GONE);
            holder.att_uploader.setVisibility(View.GONE);
        }

        // The checkbox visibility is set in every mode, so it never carries over from another
        // mode.
        if (windowType == SELECT_FILE) {
            holder.download_progressBar.setVisibility(View.GONE);
            holder.download_select_iv.setVisibility(View.VISIBLE);
            holder.download_select_iv.setChecked(info.isSelected());
        } else {
            holder.download_select_iv.setVisibility(View.GONE);
        }

        int progress = info.progress;
        // Progress is applied in every mode, so even a hidden bar holds the item's value.
        holder.download_progressBar.setProgress(progress);

        if (!Util.isNullOrEmpty(strType) && strType.equals("文件夹")) {
            // INVISIBLE rather than GONE keeps the size column's space for folders.
            holder.att_size.setVisibility(View.INVISIBLE);
        } else {
            holder.att_size.setVisibility(View.VISIBLE);
        }

        // Runs after the size text was set, so state 3 replaces the size with the success label.
        if (info.state == 3) {
            holder.att_size.setText("上传成功");
        }

        // start download
        holder.download_start_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The buttons are swapped right away instead of waiting for a redraw triggered by
                // the listener.
                holder.download_start_iv.setVisibility(View.GONE);
                holder.download_pause_iv.setVisibility(View.VISIBLE);

                if (onDownloadButtonClickListener != null) {
                    onDownloadButtonClickListener.startDownload(info);
                }
            }
        });

        // pause download
        holder.download_pause_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.download_pause_iv.setVisibility(View.GONE);
                holder.download_start_iv.setVisibility(View.VISIBLE);
                if (onDownloadButtonClickListener != null) {
                    onDownloadButtonClickListener.pauseDownload(info);
                }
            }
        });

        // cancel upload
        holder.upload_delete_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the position and file id captured when the row was filled.
                fireOnUploadButtonClick(position, info.getFileId());
            }
        });

    }

    /**
     * Returns null only for null input; on a parse error it returns a Calendar at the current
     * time, because getInstance runs before the parse.
     */
    protected Calendar parseDate(String date) {
        if (date == null)
            return null;
        Calendar cal = null;
        try {
            cal = Calendar.getInstance();
            cal.setTime(PARSE_DATE.parse(date));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cal;
    }

    @SuppressWarnings("unused")
    private void playVoiceFile(final int position, Attachment att) {
        // The listener is set before play starts, so completion or error sets this position's
        // entry to 0 and redraws.
        mediaPlay.setOnPlayerListener(new AsyncMediaPlayer.OnPlayerListener() {
            @Override
            public void onPlayPrepared(AsyncMediaPlayer.Command cmd) {
            }

            @Override
            public void onPlayCompletion(AsyncMediaPlayer.Command cmd) {
                playVoice.put(position, 0);
                notifyDataSetChanged();
            }

            @Override
            public void onPlayError(AsyncMediaPlayer.Command cmd) {
                playVoice.put(position, 0);
                notifyDataSetChanged();
            }
        });
        // Plays the attachment's local file on the music stream, tagged with the row position.
        mediaPlay.play(mContext, att.localPath, false,
                AudioManager.STREAM_MUSIC, position);
    }

    public class FuncHolder {
        ImageView download_start_iv;
        ImageView download_finish_iv;
        ImageView download_pause_iv;
        ImageView att_img;
        CheckBox download_select_iv;
        ImageView upload_delete_iv;
        ProgressBar download_progressBar;
        TextView att_name;
        TextView att_time;
        TextView att_uploader;
        TextView att_size;

        /**
         * Row index last bound by fillView; updatePercentProgress compares against it.
         */
        int position;

        ViewGroup content_container;
        ViewGroup loading_container;
        ProgressBar loading_progressbar;
        TextView loading_text;
    }

    public void updatePercentProgress(int position, int progress) {
        DiskFilesInfoImpl item = getItem(position);
        // Stored on the item as well, so the next fillView shows the same value.
        item.progress = progress;

        // Every kept view whose holder has this position gets the new value; views bound to other
        // rows are left alone.
        for (View view : viewList) {
            if (view != null) {
                FuncHolder fHolder = (FuncHolder) view.getTag();

                if (fHolder.position == position) {
                    ProgressBar download_progressBar = (ProgressBar) view.findViewById(R.id.pb_download_file);
                    download_progressBar.setProgress(progress);
                }
            }
        }
    }


    public interface OnUploadButtonClickListener {
        /**
         * Receives the row position and file id of the upload whose cancel button was tapped.
         */
        public void uploadCancel(int position, int fileId);
    }

    public void setOnUploadButtonClickListener(OnUploadButtonClickListener listener) {
        this.onUploadButtonClickListener = listener;
    }

    private void fireOnUploadButtonClick(int position, int fileId) {
        // With no listener set, the tap has no effect.
        if (onUploadButtonClickListener != null)
            onUploadButtonClickListener.uploadCancel(position, fileId);
    }

    public interface OnDownloadButtonClickListener {
        /**
         * Called after the row has already swapped its start and pause buttons.
         */
        public void startDownload(DiskFilesInfoImpl info);

        public void pauseDownload(DiskFilesInfoImpl info);
    }

    private OnDownloadButtonClickListener onDownloadButtonClickListener;

    public void setOnDownloadButtonClickListener(OnDownloadButtonClickListener listener) {
        this.onDownloadButtonClickListener = listener;
    }
}
