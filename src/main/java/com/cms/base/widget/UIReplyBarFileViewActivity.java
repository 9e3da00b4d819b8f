/*
 * Shows a list of local image attachments, passed in the launching intent, as a swipeable
 * full-size preview above a thumbnail gallery, and lets the user pick which images to keep. The
 * gallery holds the selection. A swipe on the preview frame ends in Gallery.setSelection, and the
 * gallery then calls onItemSelected, which updates position, the title, the pick checkbox, the
 * thumbnail highlight and the preview image. Picks are kept in selAtts, keyed by gallery index,
 * and every image starts out picked. The done button either just closes the screen in view-only
 * mode, or broadcasts the picked attachments and then closes.
 */
package com.cms.base.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.cms.activity.R;
import com.cms.attachment.Attachment;
import com.cms.base.BaseFragmentActivity;
import com.cms.common.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 回复Activity
 */
public class UIReplyBarFileViewActivity extends BaseFragmentActivity implements
        AdapterView.OnItemSelectedListener, ViewSwitcher.ViewFactory {

    private ImageView navigationBackButton;
    private TextView titlebarTitle;
    private ImageSwitcher imageSwitcher;
    private Gallery galleyImages;
    /**
     * X coordinate of the last ACTION_DOWN on the preview, compared on ACTION_UP to tell a left
     * swipe from a right one.
     */
    private float startX;
    TextView ok_btn, item_sel_tv;
    CheckedTextView item_sel_ctv;
    /**
     * Index of the image on screen. The touch handler writes it before calling setSelection, and
     * onItemSelected writes it again, so the two stay in step.
     */
    private int position;
    /**
     * Picked attachments keyed by their index in imgsAttachs. Keying by index lets the checkbox
     * state be looked up and removed for a gallery position without searching.
     */
    HashMap<Integer, Attachment> selAtts = new HashMap<Integer, Attachment>();
    ImageAdapter imageAdapter;
    /**
     * When this equals "viewImg", the done button only closes the screen; any other value, null
     * included, makes it return the picks.
     */
    private String viewType;

    public ImageLoader imageLoader;
    DisplayImageOptions options;
    /**
     * Images to show, in gallery order; every index used in this class refers to this list.
     */
    private ArrayList<Attachment> imgsAttachs;
    private FrameLayout switcherFrame;

    private View.OnTouchListener mSwitcherOnTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent motionevent) {
            switch(motionevent.getAction()){
                case 0:
                    startX = motionevent.getX();
                    break;
                case 1:
                    if(motionevent.getX() < startX && position < imgsAttachs.size())
                        position++;
                    if(motionevent.getX() > startX && position > 0)
                        position--;
                    galleyImages.setSelection(position);
                    break;
                default:
                    break;
            }

            return true;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView, because window features can't be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.replybar_fileimg_gallery);

        imageLoader = ImageLoader.getInstance();
        // Memory and disk caching, power-of-two subsampling and RGB_565 keep decoded bitmaps
        // small; the thumbnails and the full preview share these options.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        Intent intent = getIntent();
        viewType = intent.getStringExtra("viewType");
        // 当前页面所显示的图片
        imgsAttachs = (ArrayList<Attachment>)intent.getSerializableExtra("imgsAttachs");
        int defposition = 0;

        if (imgsAttachs != null) {
            int i = 0;
            // Every image passed in starts out picked, keyed 0..n-1.
            for (Attachment attachment : imgsAttachs) {
                selAtts.put(i, attachment);
                i++;
            }
            // The fallback start index is the middle image, e.g. 5 images give 5 / 2 = 2.
            defposition = imgsAttachs.size() / 2;
        }

        // An explicit position of 0 is treated the same as a missing extra, so the screen then
        // opens on the middle image rather than the first.
        position = intent.getIntExtra("position", 0);

        if (position == 0)
            position = defposition;

        titlebarTitle = (TextView)this.findViewById(R.id.titlebar_title);

        titlebarTitle.setText("1/" + imgsAttachs.size());

        ok_btn = (TextView)findViewById(R.id.ok_btn);
        // The done label carries the number of picks, which starts at the full image count.
        ok_btn.setText("完成(" + selAtts.size() + ")");

        navigationBackButton = (ImageView)this.findViewById(R.id.navigation_back_button);
        navigationBackButton.setOnClickListener(new NavigationBackButtonListener(this));

        imageSwitcher = (ImageSwitcher)findViewById(R.id.switcher);
        // setFactory calls makeView to build the two ImageViews the switcher alternates between;
        // setImageDrawable needs them to exist.
        imageSwitcher.setFactory(this);
        imageSwitcher.setInAnimation(AnimationUtils.loadAnimation(this,
                android.R.anim.fade_in));
        imageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this,
                android.R.anim.fade_out));

        switcherFrame = (FrameLayout)this.findViewById(R.id.switcher_frame);
        // Swipes are read on the enclosing frame, not on the switcher itself.
        switcherFrame.setOnTouchListener(new MSwitcherOnTouchListener(this));

        galleyImages = (Gallery)findViewById(R.id.goods_gallery);
        imageAdapter = new ImageAdapter(this);
        galleyImages.setAdapter(imageAdapter);
        galleyImages.setOnItemSelectedListener(this);
        // Selecting here leads the gallery to call onItemSelected, which fills in the title,
        // checkbox and preview for the start image.
        galleyImages.setSelection(position);

        item_sel_tv = (TextView)findViewById(R.id.item_sel_tv);
        item_sel_ctv = (CheckedTextView)findViewById(R.id.item_sel_ctv);
        item_sel_ctv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The checkbox doesn't toggle itself here, so it is flipped by hand and the map is
                // then brought in line with the new state.
                item_sel_ctv.setChecked(!item_sel_ctv.isChecked());

                // Uses the gallery's own selected index, so the pick always matches the image on
                // screen.
                int p = galleyImages.getSelectedItemPosition();
                boolean checked = item_sel_ctv.isChecked();
                if (checked){
                    selAtts.put(p, imgsAttachs.get(p));
                    // The label shows the 1-based number of the picked image, e.g. index 2 shows
                    // "3".
                    item_sel_tv.setText((p + 1) + "");
                }else{
                    selAtts.remove(p);
                    item_sel_tv.setText(null);
                }

                ok_btn.setText("完成(" + selAtts.size() + ")");
            }
        });

        ok_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // View-only mode closes without returning anything.
                if (viewType != null && viewType.equals("viewImg")){
                    finish();
                }else{
                    if (selAtts.size() <= 0){
                        Toast.makeText(UIReplyBarFileViewActivity.this, "请至少选择一张图片", Toast.LENGTH_SHORT).show();
                    }else{
                        ArrayList<Attachment> attachs = new ArrayList<Attachment>();
                        // Values come out in HashMap key order, which is not guaranteed to match
                        // gallery order.
                        for (Integer key : selAtts.keySet()) {
                            Attachment att = selAtts.get(key);
                            attachs.add(att);
                        }

                        // The result goes back as a broadcast rather than through setResult, so
                        // any receiver registered for this action gets the list.
                        Intent intent = new Intent("com.cms.base.widget.ACTION_SET_FILES");
                        intent.putExtra("filetype", "img");
                        intent.putExtra("attachs", attachs);
                        sendBroadcast(intent);

                        finish();
                    }
                }
            }
        });
    }

    @Override
    public void onItemSelected(AdapterView parent, View v, int position,
                               long id) {

        // The parameter shadows the field; this.position is the one the touch handler reads.
        this.position = position;
        try {
            titlebarTitle.setText((position + 1) + " / " + imgsAttachs.size());

            imageSwitcher.setVisibility(View.VISIBLE);

            // The checkbox and the number show whether this index is still in selAtts.
            if (selAtts.containsKey(position)){
                item_sel_ctv.setChecked(true);
                item_sel_tv.setText((position + 1) + "");
            }else{
                item_sel_ctv.setChecked(false);
                item_sel_tv.setText(null);
            }

            // Redraws every thumbnail so that only the newly selected one has the highlight
            // border.
            imageAdapter.setSelPosition(position);
            imageAdapter.notifyDataSetChanged();

            final Attachment att = imgsAttachs.get(position);

            // Loads asynchronously; the drawable is set only when decoding completes, and a
            // failure leaves the previous image in place.
            imageLoader.loadImage("file://" + att.localPath,
                    options,
                    new ImageLoadingListener(){

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                                    FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view,
                                                      Bitmap loadedImage) {
                            if (loadedImage != null) {
                                Drawable d = new BitmapDrawable(loadedImage);
                                imageSwitcher.setImageDrawable(d);
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });


        } catch (Exception e) {
            // Any error, such as an index outside imgsAttachs, hides the preview instead of ending
            // the activity.
            imageSwitcher.setVisibility(View.GONE);
        }
    }

    @Override
    public void onNothingSelected(AdapterView parent) {

    }

    /**
     * Turns a horizontal swipe on the preview into one step through the gallery; action 0 is
     * ACTION_DOWN and action 1 is ACTION_UP.
     */
    private class MSwitcherOnTouchListener implements View.OnTouchListener{
        private Activity activity;

        public MSwitcherOnTouchListener(Activity activity){
            this.activity = activity;
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionevent) {
            switch(motionevent.getAction()){
                case 0:
                    startX = motionevent.getX();
                    break;
                case 1:
                    // A tap with no horizontal movement changes nothing.
                    if(motionevent.getX() != startX)
                    {
                        // Moving left advances and moving right goes back, kept within 0..size-1;
                        // e.g. at index 4 of 5 images, a left swipe stays at 4.
                        if(motionevent.getX() < startX && position < imgsAttachs.size() - 1)
                            position++;
                        if(motionevent.getX() > startX && position > 0)
                            position--;
                        // setSelection triggers onItemSelected, which loads the new image and
                        // updates the title.
                        galleyImages.setSelection(position);
                    }
                    break;
                default:
                    break;
            }

            // Consuming the down event is what lets the frame receive the matching up event.
            return true;
        }
    }

    @Override
    public View makeView() {
        // ImageSwitcher calls this once for each of its two children; each one fills the frame and
        // keeps the image's aspect ratio.
        ImageView i = new ImageView(this);
        i.setScaleType(ImageView.ScaleType.FIT_CENTER);
        i.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        return i;
    }

    /**
     * Adapter for the thumbnail strip over imgsAttachs; items are identified only by their index.
     */
    public class ImageAdapter extends BaseAdapter {
        private Context mContext;
        /**
         * Index drawn with the highlight border, set by onItemSelected before
         * notifyDataSetChanged.
         */
        public int selPosition;

        public ImageAdapter(Context c) {
            mContext = c;
        }

        public int getCount() {
            return imgsAttachs.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public void setSelPosition(int pos) {
            selPosition = pos;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            Gallery.LayoutParams lp = null;
            // A 70dp square tile, converted to pixels for this screen's density.
            int blockSize = Util.dp2Pixel(UIReplyBarFileViewActivity.this, 70.0F);
            // A new ImageView is built on each call; convertView is not reused.
            final ImageView i = new ImageView(mContext);

            lp = new Gallery.LayoutParams(blockSize, blockSize);

            i.setLayoutParams(lp);

            Attachment att = imgsAttachs.get(position);

            imageLoader.displayImage("file://" + att.localPath, i, options);

            i.setAdjustViewBounds(true);
            i.setScaleType(ImageView.ScaleType.FIT_XY);

            // Unselected thumbnails get no padding and a transparent background. The selected one
            // gets 3dp of padding, so its blue background shows as a border around the image.
            int p = 0;
            i.setBackgroundColor(0x00000000);
            if (selPosition == position){
                p = Util.dp2Pixel(UIReplyBarFileViewActivity.this, 3.0F);
                i.setBackgroundColor(Color.parseColor("#82C8FF"));
            }

            i.setPadding(p, p, p, p);

            return i;
        }
    }

    /**
     * Closes the screen without returning any picks.
     */
    private class NavigationBackButtonListener implements View.OnClickListener {
        private Activity activity;

        public NavigationBackButtonListener(Activity activity) {
            this.activity = activity;
        }

        public void onClick(View view) {
            this.activity.finish();
        }
    }
}
