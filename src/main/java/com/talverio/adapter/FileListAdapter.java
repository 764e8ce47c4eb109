/*
 * Fills download rows through BaseHolderAdapter's bindView callback, giving each row an icon,
 * either an edit icon or a status text, the name and a size line. In edit mode each edit icon
 * carries its row position, and taps on it are passed to the ViewClickListener with that position.
 * Otherwise the status reads as downloaded when the local file exists with the expected MD5, as
 * downloading when the item has a task id, and as not downloaded in any other case. setEditMode
 * only changes the flag, so rows show the new mode the next time they are bound.
 */
package com.talverio.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pep.evaluation.R;
import com.talverio.listener.ViewClickListener;
import com.talverio.model.DownloadItem;
import com.talverio.util.FileSizeFormatter;
import com.talverio.util.FileUtils;
import com.talverio.util.MimeUtil;

import java.io.File;
import java.util.List;

public class FileListAdapter extends BaseHolderAdapter<DownloadItem>
{
    private boolean editMode = false;
    /**
     * The three status labels are read once from string resources, so bindView formats no text per
     * row.
     */
    private String undownloadText;
    private String downloadingText;
    private String downloadedText;
    private ViewClickListener listener;

    public FileListAdapter(Context context, List<DownloadItem> files, int layoutId, ViewClickListener itemClickListener)
    {
        super(context, files, layoutId);
        undownloadText = context.getString(R.string.str_file_item_undownload);
        downloadingText = context.getString(R.string.str_file_item_downloading);
        downloadedText = context.getString(R.string.str_file_item_downloaded);
        listener = itemClickListener;
        initResources();
    }

    public void setEditMode(boolean editMode){
        this.editMode = editMode;
    }

    private void initResources()
    {

    }

    /**
     * The extension comes from the name when extend is empty, is parsed out of extend when it
     * contains a dot, and otherwise is extend itself; for example, extend "docx" is used as it
     * stands and maps to the Word icon.
     */
    private int getExtensionIcon(DownloadItem item){
        String ext = "";
        if (TextUtils.isEmpty(item.getExtend()))
            ext = MimeUtil.getExtension(item.getName());
        else {
            if (item.getExtend().contains("."))
                ext = MimeUtil.getExtension(item.getExtend());
            else
                ext = item.getExtend();
        }
        if (!TextUtils.isEmpty(ext)){
            // A switch on a String matches exactly and is case-sensitive, so "JPG" or ".jpg" falls
            // through to the generic file icon.
            switch(ext){
                case "jpg":
                case "jpeg":
                case "gif":
                case "bmp":
                case "png":
                    return R.drawable.otherpicturesicon;

                case "doc":
                case "docx":
                case "wps":
                    return R.drawable.wordicon;

                case "xls":
                case "xlsx":
                    return R.drawable.xlsicon;

                case "ppt":
                case "pptx":
                    return R.drawable.ppticon;

                case "pdf":
                    return R.drawable.pdficon;

                case "txt":
                    return R.drawable.txticon;

                case "swf":
                case "flv":
                case "mpeg":
                case "wmv":
                case "mp4":
                case "mov":
                    return R.drawable.othervideoicon;

                case "wma":
                case "wav":
                case "mp3":
                    return R.drawable.audioicon;

                case "zip":
                case "rar":
                case "7z":
                case "gz":
                case "tar":
                case "zar":
                    return R.drawable.zipicon;

                default:
                    break;

            }
        }

        // This is reached for an empty extension and for any extension the switch does not list.
        return R.drawable.otherfilesicon;

    }

    /**
     * Status 1, 2 and 3 pick the picture, audio and video icons directly; every other status falls
     * back to the extension lookup.
     */
    private int getTypeIcon(DownloadItem item){
        switch (item.getStatus()){
            case 1:
                return R.drawable.otherpicturesicon;
            case 2:
                return R.drawable.audioicon;
            case 3:
                return R.drawable.othervideoicon;
            default:
                return getExtensionIcon(item);
        }

    }


    /**
     * A size string stored on the item takes priority; the downloaded byte count is formatted only
     * when that string is empty.
     */
    private String getSizeText(DownloadItem item){
        if (TextUtils.isEmpty(item.getSize())){
            return FileSizeFormatter.formatByteSize(item.getDownloadedBytes());
        }

        return item.getSize();
    }

    private String getStatusText(DownloadItem item){
        String text = "";
        // The file check comes first, so a verified local file reads as downloaded even while a
        // task id is present; the local path must be non-null, because the File constructor
        // rejects null.
        if (FileUtils.isExistingFile(new File(item.getLocalPath()), item.getMd5()))
            text += downloadedText;
        else{
            text += (item.hasTaskId()) ? downloadingText : undownloadText;
        }

        return text;
    }

    @Override
    public void bindView(ItemViewHolder holder, DownloadItem item, int position)
    {
        ImageView icon = holder.findView(R.id.file_icon);
        icon.setImageResource(getTypeIcon(item));

        ImageView editIcon = holder.findView(R.id.file_icon_edit);

        TextView status = holder.findView(R.id.file_status);
        // Each branch sets the visibility of both views, because a recycled row may still show the
        // other mode.
        if (editMode){
            editIcon.setVisibility(View.VISIBLE);
            // The position is stored under tag_index so that the single shared listener can report
            // which row was tapped.
            editIcon.setTag(R.id.tag_index, position);
            editIcon.setOnClickListener(editClickListener);
            status.setVisibility(View.GONE);
        }else{
            editIcon.setVisibility(View.GONE);
            status.setText(getStatusText(item));
            status.setVisibility(View.VISIBLE);
        }

        TextView name = holder.findView(R.id.file_name);
        name.setText(item.getName());

        TextView descView = holder.findView(R.id.file_desc);
        descView.setText(getSizeText(item));
    }

    /**
     * One listener serves every row and reads the position tagged in bindView; with no
     * ViewClickListener set, taps do nothing.
     */
    private View.OnClickListener editClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if( listener != null){
                listener.onItemClick(v, (Integer)v.getTag(R.id.tag_index));
            }
        }
    };
}
