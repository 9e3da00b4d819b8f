/*
 * Turns a flat list of AdInfo into banner pages of four ads each, stored as ThreeAd. The pages are
 * fed to a ConvenientBanner that loops and auto-turns. The constructor does the grouping, so init
 * only has to hand the finished page list to the banner. Each page is drawn by ImageViewHolder,
 * which loads up to four images from the image server. A tap on an image opens its ad's link in
 * ShowWebViewActivity.
 */
package com.cms.activity.corporate_club_versign;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.cms.activity.R;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.xmpp.packet.model.AdInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class YunNanCorpBanner {


    private Context mContext;

    /**
     * Holds two indicator drawables, the normal one then the selected one.
     */
    private int[] page_indicatorId;

    /**
     * Filled once by conver in the constructor; init passes this list to the banner.
     */
    private List<ThreeAd> threeAds = new ArrayList<>();
    private List<AdInfo> ads;


    public YunNanCorpBanner(Context context, List<AdInfo> ads) {
        mContext = context;
        page_indicatorId = new int[]{R.drawable.dot_page_normal, R.drawable.dot_page_selected};
        this.ads = ads;
        // Called before any image or link address is built from ImageFetcherFectory.HTTP_BASE in
        // the holder below.
        ImageFetcherFectory.getImageHttpBase(context);
        conver();
    }

    // 每页放四条广告
    private void conver() {
        // Dividing by 4.0 avoids integer truncation. For 9 ads, 9/4.0 = 2.25 and the ceiling gives
        // 3 pages holding ads 0-3, 4-7 and 8, with the last page's slots 2-4 left null. An empty
        // list yields zero pages.
        double b = ads.size() / 4.0;
        double size = Math.ceil(b);
        for(int i =0 ;i<size;i++){
            ThreeAd ad = new ThreeAd();
            // The first slot is always in range, since i*4 < size for every i below ceil(size/4).
            ad.AdInfo1 = ads.get(i*4);
            if(i*4+1<ads.size()){
                ad.AdInfo2 = ads.get(i*4+1);
            }
            if(i*4+2<ads.size()){
                ad.AdInfo3 = ads.get(i*4+2);
            }
            if(i*4+3<ads.size()){
                ad.AdInfo4 = ads.get(i*4+3);
            }
            threeAds.add(ad);
        }
    }

    public void init(ConvenientBanner convenientBanner) {

        // The creator makes a fresh ImageViewHolder for each page view the banner asks for, and
        // threeAds supplies the page data.
        convenientBanner.setPages(
                new CBViewHolderCreator<ImageViewHolder>() {
                    @Override
                    public ImageViewHolder createHolder() {
                        return new ImageViewHolder();
                    }
                }, threeAds);
        convenientBanner.setCanLoop(true);
        // Pages advance every 3000 ms, and setCanLoop lets the last page wrap to the first.
        convenientBanner.startTurning(3000);
    }






    class ThreeAd {
        public AdInfo AdInfo1;
        public AdInfo AdInfo2;
        public AdInfo AdInfo3;
        public AdInfo AdInfo4;


    }

    /**
     * createView must run before UpdateUI, because it assigns the four ImageView fields that
     * UpdateUI binds.
     */
    class ImageViewHolder implements Holder<ThreeAd> {
        private ImageView pic1_iv,pic2_iv,pic3_iv,pic4_iv;
        /**
         * All four listeners do the same thing: each reads the AdInfo stored in the view's tag by
         * UpdateUI and opens its url.
         */
        private View.OnClickListener onClickListener1 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdInfo adInfo = (AdInfo) v.getTag();
                openUrl(adInfo.url);
            }
        };
        private View.OnClickListener onClickListener2 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdInfo adInfo = (AdInfo) v.getTag();
                openUrl(adInfo.url);
            }
        };
        private View.OnClickListener onClickListener3 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdInfo adInfo = (AdInfo) v.getTag();
                openUrl(adInfo.url);
            }
        };
        private View.OnClickListener onClickListener4 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdInfo adInfo = (AdInfo) v.getTag();
                openUrl(adInfo.url);
            }
        };

        protected ImageLoader imageLoader = ImageLoader.getInstance();
        /**
         * Images are cached in memory and on disk, rotated by their EXIF data, and decoded as
         * RGB_565 at two bytes per pixel.
         */
        private DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();


        public ImageViewHolder() {
        }

        @Override
        public View createView(Context context) {
            View view = View.inflate(context, R.layout.view_yunnan_banners, null);
            pic1_iv = (ImageView) view.findViewById(R.id.pic1_iv);
            pic2_iv = (ImageView) view.findViewById(R.id.pic2_iv);
            pic3_iv = (ImageView) view.findViewById(R.id.pic3_iv);
            pic4_iv = (ImageView) view.findViewById(R.id.pic4_iv);
            return view;
        }

        @Override
        public void UpdateUI(Context context, int position, ThreeAd data) {
            // Null slots, which occur only on a short last page, are skipped, so their image views
            // are left as they are.
            if(data.AdInfo1!=null){

                pic1_iv.setTag(data.AdInfo1);
                pic1_iv.setOnClickListener(onClickListener1);
                // The image address is HTTP_BASE + pic + ".png"; for example, pic "ad/1" loads
                // HTTP_BASE + "ad/1.png".
                imageLoader.displayImage(ImageFetcherFectory.HTTP_BASE + data.AdInfo1.pic+".png", pic1_iv, options);
            }

            if(data.AdInfo2!=null){
                pic2_iv.setTag(data.AdInfo2);
                pic2_iv.setOnClickListener(onClickListener2);
                imageLoader.displayImage(ImageFetcherFectory.HTTP_BASE + data.AdInfo2.pic+".png", pic2_iv, options);
            }

            if(data.AdInfo3!=null){
                pic3_iv.setTag(data.AdInfo3);
                pic3_iv.setOnClickListener(onClickListener3);
                imageLoader.displayImage(ImageFetcherFectory.HTTP_BASE + data.AdInfo3.pic+".png", pic3_iv, options);
            }
            if(data.AdInfo4!=null){
                pic4_iv.setTag(data.AdInfo4);
                pic4_iv.setOnClickListener(onClickListener4);
                imageLoader.displayImage(ImageFetcherFectory.HTTP_BASE + data.AdInfo4.pic+".png", pic4_iv, options);
            }



        }

        private void openUrl(String url) {
            // Null or empty links are ignored. Otherwise the link is treated as relative and
            // prefixed with HTTP_BASE. Any exception while starting the activity is printed
            // instead of being thrown out of the click handler.
            if (!Util.isNullOrEmpty(url)) {
                try {
                    String s = ImageFetcherFectory.HTTP_BASE + url;
                    Intent i = new Intent(mContext, ShowWebViewActivity.class);
                    i.putExtra("moduleid", 888);
                    i.putExtra("title", "挂钩联系卡照片展示");
                    i.putExtra("url", s);
                    mContext.startActivity(i);
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        }
    }

}
