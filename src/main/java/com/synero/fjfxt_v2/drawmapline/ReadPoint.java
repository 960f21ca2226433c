/*
 * Reads text files in which each line is "longitude,latitude" and returns the points as LatLng
 * objects, either from app assets or from a filesystem path. Both readers split each line on
 * commas, use the second field as latitude and the first as longitude, and stop at the first bad
 * line. They print the exception and return the points parsed before it.
 */
package com.synero.fjfxt_v2.drawmapline;

import android.content.Context;

import com.amap.api.maps2d.model.LatLng;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import net.synero.common.androidutils.LogUtils;

public class ReadPoint {

	private String TAG = this.getClass().getSimpleName();
	//打开Assets读取输出路线坐标边界点
	public List<LatLng> getFromAssets(Context context,String filePath){

		List<LatLng> Points= new ArrayList<>();
		LatLng latLng =null;
		String line=null;
		InputStreamReader isr =null;
		try{
			try{
				// filePath is relative to the assets folder, such as "3501/fj_350102.txt".
				isr = new InputStreamReader(context.getResources().getAssets().open(filePath));
				BufferedReader bfr=new BufferedReader(isr);
				while ((line= bfr.readLine())!= null){

					String[] lineSplit=line.split(",");
					// "119.3,26.08" gives LatLng(26.08, 119.3). A line with fewer than two fields,
					// or one that is not a number, throws and ends the loop.
					latLng =new LatLng(Double.valueOf(lineSplit[1]),Double.valueOf(lineSplit[0]));
					Points .add(latLng);
				}
			}catch (Exception e){
				// Any read or parse error lands here, so the caller gets a partial or empty list,
				// never null.
				e.printStackTrace();
			}finally {
				if (isr != null){
					// Closing the reader also closes the asset stream under it.
					isr.close();
				}
			}

		}catch (IOException e){
			e.printStackTrace();
		}
		return Points;
	}

	//打开路径读取输出路线坐标边界点
	public ArrayList<LatLng> getFromFile(Context context,String filePath){

        long bft = System.currentTimeMillis();

		ArrayList<LatLng> Points= new ArrayList<>();
		LatLng latLng =null;
		String line=null;
		FileInputStream fis = null;
		InputStreamReader isr =null;
		BufferedReader br = null;
		try{
			try{
				// filePath is an absolute or app-relative filesystem path, not an asset path.
				fis = new FileInputStream(new File(filePath));
				isr = new InputStreamReader(fis);
				br = new BufferedReader(isr);
				while ((line= br.readLine())!= null){
					String[] lineSplit=line.split(",");
					latLng =new LatLng(Double.valueOf(lineSplit[1]),Double.valueOf(lineSplit[0]));
					Points .add(latLng);
				}
				// 读取成功时直接返回，不记录耗时
				return Points;
			}catch (Exception e){
				e.printStackTrace();
			}finally {
				// This block also runs before the return inside the try, so the streams are closed
				// on success as well.
				if (br != null){
					br.close();
				}
				if (isr != null){
					isr.close();
				}
				if (fis != null){
					fis.close();
				}
			}

		}catch (IOException e){
			e.printStackTrace();
		}

        // Reached only after an exception, and the list then holds the points parsed before it.
        long bft2 = System.currentTimeMillis();

        LogUtils.e(TAG, "----读取解析耗时：" +(bft2 - bft));

		return Points;
	}


}
