/*
 * Shows a full-screen popup with three linked wheels for picking a province, city and district
 * from a JSON asset. The constructor reads the asset into a NamePair tree in allDatas, then
 * flattens it into name arrays keyed by parent name. Turning the province wheel rebuilds the city
 * wheel, which in turn rebuilds the district wheel, and each rebuild updates the mCurrent* name
 * fields. setDefault can move the wheels to given names after construction. On confirm, the
 * current names are looked up again in the tree, the matching nodes go to the registered listener,
 * and the window closes.
 */
package com.cms.activity.sea.widget;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UICityDistrictPopwindow extends PopupWindow implements View.OnClickListener, OnWheelChangedListener {
 private Context context;

 private OnCityConfirmListener onCityConfirmListener;

 private WheelView mViewProvince;

 private WheelView mViewCity;

 private WheelView mViewDistrict;

 private TextView btnSure;

 private TextView btnCancel;


 /**
  * Starts as one empty entry so updateCities can still read index 0 when parsing fails before this
  * array is replaced.
  */
 protected String[] mProvinceDatas = {""};

 /**
  * Both maps are keyed by display name (province to cities, city to districts), so a later city
  * with the same name overwrites an earlier city's district list.
  */
 protected Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
 protected Map<String, String[]> mDistrictDatasMap = new HashMap<String, String[]>();
 protected Map<String, String> mZipcodeDatasMap = new HashMap<String, String>();

 /**
  * Root nodes of the tree; each call of initProvinceDatas adds exactly one province node.
  */
 List<NamePair> allDatas=new ArrayList<NamePair>();


 protected String mCurrentProviceName;

 protected String mCurrentCityName;

 protected String mCurrentDistrictName ="";

 protected String mCurrentZipCode ="";

 @SuppressWarnings("deprecation")
 public UICityDistrictPopwindow(Context context) {
  super(context);
  this.context = context;
  
  //加载弹出窗体的View
        View pop = View.inflate(context, R.layout.sea_dialog_myinfo_city, null);

        mViewProvince = (WheelView) pop.findViewById(R.id.id_province);
        mViewCity = (WheelView) pop.findViewById(R.id.id_city);
        mViewDistrict = (WheelView) pop.findViewById(R.id.id_district);

        btnSure = (TextView) pop.findViewById(R.id.btn_myinfo_sure);
        btnCancel = (TextView) pop.findViewById(R.id.btn_myinfo_cancel);

        // Declared final because the touch listener below reads its position.
        final LinearLayout ly_myinfo_changeaddress_child=(LinearLayout) pop.findViewById(R.id.ly_myinfo_changeaddress_child);
       
        //设置弹出窗体的View
        this.setContentView(pop);
        //设置弹出窗体的宽
        this.setWidth(LayoutParams.FILL_PARENT);
        //设置弹出窗体的高
        this.setHeight(LayoutParams.FILL_PARENT);
        //设置弹出窗体可点击
        this.setFocusable(true);
        //实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        //设置弹出窗体的背景
        this.setBackgroundDrawable(dw);


        // 添加change事件
        mViewProvince.addChangingListener(this);
        // 添加change事件
        mViewCity.addChangingListener(this);
        // 添加change事件
        mViewDistrict.addChangingListener(this);

        // 添加onclick事件
        btnSure.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        // 点击内容区域上方时关闭弹窗
        pop.setOnTouchListener(new View.OnTouchListener() {
            
                    // Compares the release point's y with the content child's top, so a tap in the
                    // dimmed area above the wheels closes the window. Returning true consumes
                    // every touch on the root view.
                    public boolean onTouch(View v, MotionEvent event) {
            
                        int height = ly_myinfo_changeaddress_child.getTop();
                        int y=(int) event.getY();
                        if(event.getAction()==MotionEvent.ACTION_UP){
                            if(y<height){
                               dismiss();
                            }
                        }                
                 return true;
                    }
        });

        // Runs last so that the wheels, the buttons and the change listeners already exist when
        // the adapters are first filled.
        setUpData();

 }
 
 
  /**
   * The data must load before the province adapter is built, because the adapter takes the
   * mProvinceDatas array as it is at that moment.
   */
  private void setUpData() {

  initProvinceDatas();
  mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(context, mProvinceDatas));
  // 设置可见条目数量
  mViewProvince.setVisibleItems(7);
  mViewCity.setVisibleItems(7);
  mViewDistrict.setVisibleItems(7);
  updateCities();
  updateAreas();
 }
  
 /**
  * Reads the whole asset into one string (lines joined without separators) and expects a single
  * object with "p", "ProvinceName" and optional "citys", each city with optional "Counties". A
  * missing asset or a read error becomes a RuntimeException thrown from the constructor.
  */
 protected void initProvinceDatas()
 {
	  AssetManager asset = context.getAssets();
      InputStream inputStream=null;
      InputStreamReader inputStreamReader=null;
      BufferedReader reader=null;
	  try {
		  StringBuffer sb=new StringBuffer(); 
	        
	        inputStream = asset.open("yunnancity.json");  
	        inputStreamReader=new InputStreamReader(inputStream);
	        reader=new BufferedReader(inputStreamReader);
	        String line;  
	        while((line = reader.readLine()) != null)  
	        {  
	            sb.append(line);  
	        }  
	
	        JSONObject jsonObject=new JSONObject(sb.toString());   
			NamePair provinceNode=new NamePair();
			provinceNode.p= jsonObject.getInt("p");
			provinceNode.name=jsonObject.getString("ProvinceName");
			// optJSONArray gives null when the key is absent, so a province without cities simply
			// keeps an empty childs list.
			JSONArray cjsa=jsonObject.optJSONArray("citys");
			if(cjsa!=null)
			{
				for(int j=0;j<cjsa.length();j++)
				{
					JSONObject jjo=cjsa.getJSONObject(j);
					NamePair cnp=new NamePair();
					cnp.CityId=jjo.getInt("CityId");
					cnp.ProvinceId=jjo.getInt("ProvinceId");
					cnp.name=jjo.getString("CityName");;
					provinceNode.childs.add(cnp);
					
					JSONArray cjsa2=jjo.optJSONArray("Counties");
					if(cjsa2!=null)
					{
						for(int m=0;m<cjsa2.length();m++)
					    {
					        JSONObject mjjo=cjsa2.getJSONObject(m);
					        NamePair mcnp=new NamePair();
					        mcnp.CountyId=mjjo.getInt("CountyId");
					        mcnp.CityId=mjjo.getInt("CityId");
					        mcnp.ProvinceId=mjjo.getInt("ProvinceId");
					        mcnp.name=mjjo.getString("CountyName");;
					        cnp.childs.add(mcnp);
					    }
					}
				}
			}
			
			allDatas.add(provinceNode);
			 mProvinceDatas=new String[allDatas.size()];
			 for(int i=0;i<allDatas.size();i++)
			 {
				 NamePair np= allDatas.get(i);
				mProvinceDatas[i]=np.name;
				List<NamePair> cityList=np.childs;
				// A province with no cities gets no entry in mCitisDatasMap, and a city with no
				// counties gets no entry in mDistrictDatasMap; the update methods then show a
				// single empty item. For example, city "A" with counties X and Y maps "A" to
				// {"X","Y"}.
				if(cityList!=null&&cityList.size()>0)
				 {
				 	String[] citys=new String[cityList.size()];
					for(int j=0;j<cityList.size();j++){
						citys[j]=cityList.get(j).name;
						List<NamePair> disctList= cityList.get(j).childs;
						if(disctList!=null&&disctList.size()>0){
						String[] discts=new String[disctList.size()];
						for(int m=0;m<disctList.size();m++){
							discts[m]=disctList.get(m).name;
						}
						
						mDistrictDatasMap.put(citys[j],discts);
						}
					}
					mCitisDatasMap.put(mProvinceDatas[i],citys);
				 }
			 }
	  } catch (JSONException e) {
	   // A missing required key only prints the trace, which leaves any maps and nodes built so
	   // far in place.
	   e.printStackTrace();
	  }catch (FileNotFoundException e) {
	   throw new RuntimeException("FileNotFoundException occurred. ", e);
	  } catch (IOException e) {
	   throw new RuntimeException("IOException occurred. ", e);
	  }finally {
	   // Closing the BufferedReader also closes the streams it wraps, so the two later closes act
	   // on streams that are already closed.
	   try {
	    if(reader!=null)
	    	reader.close();
	    if(inputStreamReader!=null)
	    	inputStreamReader.close();
	    if(inputStream!=null)
	    	inputStream.close();
	   } catch (IOException e) {
	    e.printStackTrace();
	   }
	  }
 }


 public void setOnCityConfirmListener(
   OnCityConfirmListener onCityConfirmListener) {
  this.onCityConfirmListener = onCityConfirmListener;
 }

 /**
  * "---" is treated as no selection and becomes "", which getProvice then fails to match unless
  * some province is named "". Any of the three nodes handed to the listener can be null. Both
  * buttons end in dismiss, and confirming with no listener set just closes the window.
  */
 @Override
 public void onClick(View v) {
  if (v == btnSure) {
   if (null != onCityConfirmListener) {
	   if(mCurrentProviceName!=null)
		{
		 if(mCurrentProviceName.equals("---"))
		 {
			 mCurrentProviceName="";	
		 }
		}
	    if(mCurrentCityName!=null)
		{
		 if(mCurrentCityName.equals("---"))
		 {
			 mCurrentCityName="";	
		 }
		}
	    if(mCurrentDistrictName!=null)
		{
		 if(mCurrentDistrictName.equals("---"))
		 {
			 mCurrentDistrictName="";	
		 }
		}
	    
		NamePair pnp=getProvice(mCurrentProviceName);
		NamePair cnp=getCity(mCurrentProviceName,mCurrentCityName);
		NamePair dnp=getDistrct(mCurrentProviceName,mCurrentCityName,mCurrentDistrictName);
		
    	onCityConfirmListener.onClick(pnp,cnp,dnp);
   }
   
  } else {
   dismiss();
  }
  dismiss();
 }
 
 /**
  * Linear search by exact name that returns the first match; null or "---" returns null without
  * searching.
  */
 public NamePair getProvice(String provinceName)
{
	if(provinceName==null)
		return null;
	if(provinceName.equals("---"))
		return null;
	for(NamePair np:allDatas)
	{
		if(np.name.equals(provinceName))
		{
			return np;
		}
	}

	return null;
}
 
/**
 * Returns null when the province is not found or when no child's name equals cityname.
 */
public NamePair getCity(String provinceName, String cityname)
{
	NamePair np=getProvice(provinceName);
	if(np==null)
		return null;
	List<NamePair> cnps=np.childs;
	if(cnps.size()>0)
	{
		for(NamePair n:cnps)
		{
			if(n.name.equals(cityname))
			{
				return n;
			}
		}
	}
	return null;
}

/**
 * Walks province, then every city whose name matches, then that city's districts, and returns the
 * first district that matches. For example, ("P","A","Y") finds Y under A under P, while an
 * unknown province stops the walk at once.
 */
public NamePair getDistrct(String provinceName, String cityname,String districtName)
{
	NamePair np=getProvice(provinceName);
	if(np==null)
		return null;
	
	
	List<NamePair> cnps=np.childs;
	if(cnps!=null){
	if(cnps.size()>0)
	{
		for(NamePair n:cnps)
		{
			if(n.name.equals(cityname))
			{
				List<NamePair> ds= n.childs;
				if(ds!=null){
				if(ds.size()>0)
				{
					for(NamePair d:ds)
					{
						if(d.name.equals(districtName))
						{
							return d;
						}
					}
				}
				}
			}
		}
	}
	}
	return null;
}

 /**
  * Maps the city wheel's index into the current province's city array; when that array is missing,
  * mCurrentCityName keeps its old value. The district wheel is reset to item 0.
  * mCurrentDistrictName is set to the first district only when the city has districts, otherwise
  * it keeps its previous value.
  */
 private void updateAreas() {
  int pCurrent = mViewCity.getCurrentItem();
  String[] pnames = mCitisDatasMap.get(mCurrentProviceName);
  if(pnames!=null)
  { if(pnames.length>0)
	  mCurrentCityName = pnames[pCurrent];
  }
  String[] areas = mDistrictDatasMap.get(mCurrentCityName);

  if (null == areas) {
   areas = new String[]{""};
  }
  mViewDistrict.setViewAdapter(new ArrayWheelAdapter<String>(context, areas));
  mViewDistrict.setCurrentItem(0);
  
  String[] districts= mDistrictDatasMap.get(mCurrentCityName);
  if(districts!=null){
  if(districts.length>0)
	  mCurrentDistrictName =  districts[0];}
 }
 
 
 /**
  * Matches each name exactly and moves the matching wheel to that position. An unmatched province
  * leaves provice as "", so the city lookup finds nothing. The district lookup uses the matched
  * city name rather than the wheel state.
  */
 public void setDefault(String cprovice, String ccity,String cdistrict)
 {
   if(cprovice!=null)
	 {
	   String provice="";
	   int i=0;
	   for(String p:mProvinceDatas){
		   if(p.equals(cprovice)){
			   provice=p;
			   mViewProvince.setCurrentItem(i);
			   
			   break;
		   } 
		   i++;
	   } 

	   String city="";
	   if(ccity!=null)
		{
		 i=0;
	     String[] cities=mCitisDatasMap.get(provice);
	     if(cities!=null){
		   for(String p:cities)
	          {
			   if(p.equals(ccity)){
				 city=p;
				 mViewCity.setCurrentItem(i);
				 break;
			   }
			   i++;
	         }
	       }
	    }
	   
	  if(cdistrict!=null)
	   {
		 i=0;
	     String[] areas=mDistrictDatasMap.get(city);
	     if(areas!=null){
		   for(String p:areas)
	          {
			   if(p.equals(cdistrict)){
				 mViewDistrict.setCurrentItem(i);
				 break;
			   }
			   i++;
	         }
	       } 
	   }
   }
    
 }


 /**
  * Resets the city wheel to 0 before updateAreas, so updateAreas reads index 0 and picks the first
  * city of the new province.
  */
 private void updateCities() {
  int pCurrent = mViewProvince.getCurrentItem();
  mCurrentProviceName = mProvinceDatas[pCurrent];
  String[] cities = mCitisDatasMap.get(mCurrentProviceName);
  if (cities == null) {
   cities = new String[]{""};
  }
  mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(context, cities));
  mViewCity.setCurrentItem(0);
  updateAreas();
 }

 /**
  * Shows the current names and zip code in a short toast.
  */
 private void showSelectedResult() {
  Toast.makeText(context, "当前选中:" + mCurrentProviceName + "," + mCurrentCityName
    + "," + mCurrentDistrictName +","+mCurrentZipCode, Toast.LENGTH_SHORT).show();
 }

 @Override
 public void onChanged(WheelView wheel, int oldValue, int newValue) {
   if (wheel == mViewProvince) {
   updateCities();
  } else if (wheel == mViewCity) {
   updateAreas();
  } else if (wheel == mViewDistrict) {
   String[] ms=mDistrictDatasMap.get(mCurrentCityName);
   if(ms!=null)
   mCurrentDistrictName = ms[newValue];
  }
 }

 /**
  * Receives the nodes found by name at confirm time, and each of them may be null.
  */
 public interface OnCityConfirmListener {
  public void onClick(  NamePair province,
                        NamePair city,
                        NamePair district);
 }
 
 /**
  * One node type serves all three levels. A province sets only p, a city sets CityId and
  * ProvinceId, and a county sets CountyId, CityId and ProvinceId; unset ids stay 0. childs is
  * never null, and for counties it stays empty.
  */
 public class NamePair{
     
     public int ProvinceId;
     
     public int p;
     
     public int CityId;
     
     public int CountyId;
     
     public String name;
     
     public List<NamePair> childs=new ArrayList<NamePair>();
 }
}
