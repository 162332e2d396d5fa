/*
 * Shows the result of an ID or education check, using values passed in as Intent extras. The
 * "name" and "codes" extras are always shown with localized labels. The "worktype" extra then
 * picks one of three branches. The ID-check branch turns an integer result into a message and can
 * show an image decoded from a byte array. The education-check branch and the fallback branch
 * build text from string extras, but only when "checkResult" equals "0".
 */
package com.mivibex.android.id5api;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivibex.android.R;

public class IdEdRollResultActivity extends Activity
{
	private TextView m_resultsText;
	private TextView m_textheader;
	private ImageView m_imageView;
	private TextView m_nameView;
	private TextView m_codeView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);		   		
		setContentView(R.layout.id_ed_roll_result);
		
		m_resultsText = (TextView)findViewById(R.id.id_esults_text);
		m_imageView = (ImageView)findViewById(R.id.id_result_image);
		m_textheader = (TextView)findViewById(R.id.id_esults_textheader);
		m_nameView = (TextView)findViewById(R.id.id_esults_name);
		m_codeView = (TextView)findViewById(R.id.id_esults_code);
		
		// 取得当前<intent,view>配置信息
		Intent intent = getIntent();
		int current_work_type = intent.getIntExtra("worktype", 0);
		String strName = intent.getStringExtra("name");
		String strCode = intent.getStringExtra("codes");
		// String concatenation turns a missing extra into the text "null", so an absent name or
		// code still shows its label.
		strName = getString(R.string.id5_name) + ": " + strName;
		strCode = getString(R.string.id5_codes) + ": " + strCode;
		m_nameView.setText(strName);
		m_codeView.setText(strCode);
		// A "worktype" that is missing defaults to 0, and the branch is chosen by comparing it
		// with the IdAndEdActivity constants.
		if(current_work_type==IdAndEdActivity.ID5_IDCheck)			
		{   
			int result=intent.getIntExtra("result", 0);
			byte[] data = intent.getByteArrayExtra("bitmap");
			// Only result codes 3, 2 and 1 set a message. Any other value, including the default
			// 0, leaves the result text as the layout sets it.
			if(result==3)
				m_resultsText.setText(getString(R.string.id_result_same));
			else if(result==2)
				m_resultsText.setText(getString(R.string.id_result_notsmae));
			else if(result==1)
				m_resultsText.setText(getString(R.string.id_error_notInDB));
			// The image view is made visible only when the bytes decode into a bitmap. Null, empty
			// or undecodable data leaves it as the layout sets it.
			if (data!=null && data.length > 0)
			{
				Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);              
				if( bitmap!=null ){
					m_imageView.setVisibility(View.VISIBLE);
					m_imageView.setImageBitmap(bitmap);
				}
			}
			m_textheader.setText("比对结果");
		}	
		else if(current_work_type==IdAndEdActivity.ID5_EDCheck)
		{
			String strResult = "";		
			// "checkResult" must be present, because equals is called on the extra directly. Any
			// value other than "0" shows the not-found message.
			if(intent.getStringExtra("checkResult").equals("0")){
				String educationDegree = intent.getStringExtra("educationDegree");
				String graduate = intent.getStringExtra("graduate");
				String graduateTime = intent.getStringExtra("graduateTime");
				strResult = "毕业院校：" + graduate + "\n";
				strResult += "学位证书：" + educationDegree + "\n";
				strResult += "毕业时间：" + graduateTime + "\n";
			}else{
				strResult = "数据库中未查询到相关信息！";
			}
			m_textheader.setText("查询结果");
			m_resultsText.setText(strResult);
		}
		else
		{		
		    String strResult = "";		
			// The fallback branch reads the same extras as the education branch, except that it
			// shows "EnrolDate" where that branch shows "graduateTime".
			if(intent.getStringExtra("checkResult").equals("0")){
				String educationDegree = intent.getStringExtra("educationDegree");
				String graduate = intent.getStringExtra("graduate");
				String EnrolDate = intent.getStringExtra("EnrolDate");
				strResult = "学校名称：" + graduate + "\n";
				strResult += "学位证书：" + educationDegree + "\n";
				strResult += "入学时间：" + EnrolDate + "\n";
			}else{
				strResult = "数据库中未查询到相关信息！";
			}
			m_textheader.setText("查询结果");
			m_resultsText.setText(strResult);
		}
	}
	

}
