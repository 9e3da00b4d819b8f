/*
 * Offers a choice among short video, taking a photo and picking from the album, plus single-item
 * menus for changing a cover, and turns the user's pick into an activity launch. Each show method
 * builds a list of DialogUtils.Menu items whose ids pick the branch in the click callback. show
 * and the cover dialogs use a DialogSingleChoice fragment, while showDefaultPagePop uses a popup
 * from the bottom. The stored Context is cast to Activity to start activities and to
 * BaseFragmentActivity for its fragment manager, so it must be such an activity. Results from the
 * activities started for a result come back through that activity's onActivityResult under the
 * request codes used here.
 */
package com.cms.activity.sea;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.imgmanager.ImageManagerActivity;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.dialogfragment.DialogSingleChoice;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CircleAlbumSelectDialog {
	private Context context;
	/**
	 * Supplies the file path the camera writes its photo to; only the two-argument constructor
	 * sets it, and only the photo branches read it.
	 */
	private SeaMainOnActivityResult seaMainOnActivityResult;

	public CircleAlbumSelectDialog(Context context,
			SeaMainOnActivityResult seaMainOnActivityResult) {
		this.context = context;
		this.seaMainOnActivityResult = seaMainOnActivityResult;
	}

	/**
	 * Leaves seaMainOnActivityResult null, so an instance built this way suits the cover dialogs,
	 * which never read it.
	 */
	public CircleAlbumSelectDialog(Context context) {
		this.context = context;
	}

	/**
	 * Menu ids 0, 1 and 2 map to short video, camera and album; the ids, not the list positions,
	 * select the branch in onSubmitClick.
	 */
	public void show() {
		List<DialogUtils.Menu> menus = new ArrayList<DialogUtils.Menu>();
		DialogUtils.Menu menu1 = new DialogUtils.Menu(0, "小视频");
		DialogUtils.Menu menu2 = new DialogUtils.Menu(1, "拍照");
		DialogUtils.Menu menu3 = new DialogUtils.Menu(2, "从相册选择");
		menus.add(menu1);
		menus.add(menu2);
		menus.add(menu3);
		DialogSingleChoice.getInstance("", menus, 0, new DialogSingleChoice.OnSubmitClickListener() {
			@Override
			public void onSubmitClick(DialogUtils.Menu obj) {
				if (obj.id == 0) {
					// Short video is started for a result under request code 200, which the host
					// activity must match in onActivityResult.
					Intent intent = new Intent(context,
							ShortVideoActivity.class);
					((Activity) context).startActivityForResult(intent, 200);
				} else if (obj.id == 1) {
					  try
	                  {
	                      // EXTRA_OUTPUT tells the camera app to write the full image to the file
	                      // at getTakePhotoSavePath, so the picture is read from that file rather
	                      // than from the returned intent.
	                      Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	                      intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(seaMainOnActivityResult.getTakePhotoSavePath())));
	                      ((Activity) context).startActivityForResult(intent, SeaMainOnActivityResult.intent_take_photo_request_code);
	                  } catch (Exception e)
	                  {
	                      // Any exception while building or launching the camera intent, such as
	                      // no app able to handle it, ends here with a short toast asking the user
	                      // to check the camera permission, and nothing is started.
	                      Toast.makeText(context, "无法打开摄像头，请检查是否开启手机权限！", Toast.LENGTH_SHORT).show();
	                      e.printStackTrace();
	                  }  
				} else if (obj.id == 2) {
					@SuppressWarnings("unused")
					Intent intent = new Intent(Intent.ACTION_PICK, null);
					// The album choice opens ImageManagerActivity, passes 9 under the key
					// selectedImageCount, and waits for a result under request code 113.
					Intent i = new Intent(context, ImageManagerActivity.class);
					i.putExtra("selectedImageCount", 9);
					((Activity) context).startActivityForResult(i, 113);
				} else if (obj.id == 3) {
					Intent i = new Intent();
					i.setClass(context, SeaCircleShareActivity.class);
					((Activity) context).startActivity(i);
				}
			}
		}).show(((BaseFragmentActivity) context).getSupportFragmentManager(), "DialogSingleChoice");
	}

	/**
	 * 显示更换相册封面dialog
	 * */
	public void showChangeCoverDialog() {
		// Holds a single item, id 1, so the callback either opens SeaAlbumCoverActivity or does
		// nothing.
		List<DialogUtils.Menu> menus = new ArrayList<DialogUtils.Menu>();
		DialogUtils.Menu menu1 = new DialogUtils.Menu(1, "更换相册封面");
		menus.add(menu1);
		DialogSingleChoice.getInstance("", menus,  new DialogSingleChoice.OnSubmitClickListener() {
			@Override
			public void onSubmitClick(DialogUtils.Menu obj) {
				if (obj.id == 1) {
					Intent i = new Intent();
					i.setClass(context, SeaAlbumCoverActivity.class);
					((Activity) context).startActivity(i);
				}
			}
		},false).show(((BaseFragmentActivity) context).getSupportFragmentManager(), "DialogSingleChoice");
	};
	
	/**
	 * 显示更换mySpace封面dialog
	 * */
	public void showMySpaceChangeCoverDialog() {
		List<DialogUtils.Menu> menus = new ArrayList<DialogUtils.Menu>();
		DialogUtils.Menu menu1 = new DialogUtils.Menu(1, "更换空间封面");
		menus.add(menu1);
		DialogSingleChoice.getInstance("", menus,  new DialogSingleChoice.OnSubmitClickListener() {
			@Override
			public void onSubmitClick(DialogUtils.Menu obj) {
				if (obj.id == 1) {
					Intent i = new Intent();
					i.setClass(context, SeaAlbumCoverActivity.class);
					// The only difference from showChangeCoverDialog: the launch carries
					// intentFrom set to MySpaceFragment, which the cover screen can use to tell
					// the two launches apart.
					i.putExtra("intentFrom", "MySpaceFragment");
					((Activity) context).startActivity(i);
				}
			}
		},false).show(((BaseFragmentActivity) context).getSupportFragmentManager(), "DialogSingleChoice");
	};
	
	/**
	 * Same three choices as show, presented as a bottom popup with a fourth cancel item; ids 0 to
	 * 2 lead to the same launches and request codes as show.
	 */
	public void showDefaultPagePop(){
			List<DialogUtils.Menu> menus=new ArrayList<DialogUtils.Menu>();
			DialogUtils.Menu menu1 = new DialogUtils.Menu(0, "小视频",R.color.title1,0,0,0,0,R.drawable.shape_radius_single);
			DialogUtils.Menu menu2 = new DialogUtils.Menu(1, "拍照",R.color.title1,0,0,0,0,R.drawable.shape_radius_single);
			DialogUtils.Menu menu3 = new DialogUtils.Menu(2, "从相册选择",R.color.title1,0,0,0,0,R.drawable.shape_radius_bottom);
			// Id 12 has no case in the switch below, so choosing cancel starts nothing.
			DialogUtils.Menu menu4 = new DialogUtils.Menu(12, "取消",R.color.title1,10,10,0,0,R.drawable.shape_radius_single);
			menus.add(menu1);
			menus.add(menu2);
			menus.add(menu3);
			menus.add(menu4);
			DialogUtils.showPopupMenuFromBottom((Activity) context, menus, new DialogUtils.BottomPopupMenuEvent() {
				@Override
				public void onMenuClicked(int position, DialogUtils.Menu menu) {
					// The switch uses menu.id rather than position, so reordering the list does
					// not change which activity starts.
					switch (menu.id) {
					case 0:
						Intent intent = new Intent(context,ShortVideoActivity.class);
						((Activity) context).startActivityForResult(intent, 200);
						break;
					case 1:
						  try
		                  {
		                      Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		                      intent2.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(seaMainOnActivityResult.getTakePhotoSavePath())));
		                      ((Activity) context).startActivityForResult(intent2, SeaMainOnActivityResult.intent_take_photo_request_code);
		                  } catch (Exception e)
		                  {
		                      Toast.makeText(context, "无法打开摄像头，请检查是否开启手机权限！", Toast.LENGTH_SHORT).show();
		                      e.printStackTrace();
						}
						break;
		
					case 2:
						@SuppressWarnings("unused")
						Intent intent3 = new Intent(Intent.ACTION_PICK, null);
						Intent i = new Intent(context,ImageManagerActivity.class);
						i.putExtra("selectedImageCount", 9);
						((Activity) context).startActivityForResult(i, 113);
						break;
					case 3:
						Intent intent4 = new Intent();
						intent4.setClass(context, SeaCircleShareActivity.class);
						((Activity) context).startActivity(intent4);
						break;
					}
				}
		});
	}
	
}
