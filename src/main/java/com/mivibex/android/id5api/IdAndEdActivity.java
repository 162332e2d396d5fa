/*
 * Runs one of three paid lookups, chosen by the launching intent's "type" extra. Each lookup is
 * paid for by an SMS sent from the device and then polled over the network. startCompare validates
 * the name and ID code, then starts a worker thread that runs the matching workflow. Each workflow
 * reports its outcome by posting a Bundle to MyHandler, whose "doneok" flag chooses between
 * opening IdEdRollResultActivity and showing an error dialog. The workflows and the handler share
 * m_strName, m_strCodes and m_bitmapdata, and onResume must have created the handler before any
 * workflow posts to it.
 */
package com.mivibex.android.id5api;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mivibex.android.R;

import java.util.List;

public class IdAndEdActivity extends Activity {

	/**
	 * Work types compared with the intent's "type" extra; any value other than 1 or 2 runs the
	 * enrolment workflow, because onCreate and the worker thread both fall through to their else
	 * branches.
	 */
	public static int ID5_IDCheck  = 1;//五要素比对
	public static int ID5_EDCheck = 2;
	public static int ID5_RollCheck = 3;
	/**
	 * Values stored under the "error" key; MyHandler maps 1, 30118 and 30129 to their own dialogs,
	 * and any other value, including the 0 that Bundle.getInt returns for an absent key, to the
	 * no-connection message.
	 */
	public static int ERROR_NetWorkIssue = 1;
	public static int ERROR_NOSMS = 2;
	public static int ERROR_BLACKLIST = 30118;
	public static int ERROR_SERVICEDOWN = 30129;
	/**
	 * Set once in onCreate, defaulting to ID5_IDCheck when the extra is absent, then read by the
	 * worker thread and by the handler.
	 */
	private int current_work_type = 0;
	
	private EditText m_editname,m_editcodes;
	private String m_strName,m_strCodes;
	private Button m_comparebt;
	private TextView m_promptText;
	
	private Bitmap m_bitmap;
	/**
	 * Photo bytes decoded by IDCheckWorkFlow on the worker thread and read by MyHandler; reset to
	 * null at the start of each identity run, so an earlier photo is not forwarded after a failed
	 * one.
	 */
	private byte[] m_bitmapdata;
	
	private MyHandler myHandler;
	
	ProgressDialog progressdlg;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_id);
		
		Intent intent=getIntent();
		current_work_type = intent.getIntExtra("type", ID5_IDCheck);
		
		m_promptText = (TextView)findViewById(R.id.id5_prompt_text);
		m_editname = (EditText)findViewById(R.id.id5_name_input);
		m_editcodes = (EditText)findViewById(R.id.id5_codes_input);
		m_comparebt = (Button)findViewById(R.id.id5_start_bt);
		m_bitmap = null;
		m_bitmapdata = null;
		
		// The prompt states the service and its fee before the user presses the button, and the
		// button label changes with the work type.
		if (current_work_type == ID5_IDCheck){
			String alert="您将选择使用五洲全景和国政通公司提供的身份信息比对服务，服务费5元/条（不含通讯费），您将收到一条5元的计费短信，点击“比对”享受服务，不点击不扣费。本服务适用于交易、物流、招聘、婚恋、交友、租车等行业。\n" +
					"客服电话：010-55550100";
			m_promptText.setText(alert);
			m_comparebt.setText("比对");
		}else if (current_work_type == ID5_EDCheck){
			String alert="您将使用国政通公司提供“学历信息查询”业务，服务费1元（不含通讯费），点击“查询”享受服务，停止点击不扣费。\n" +
					"客服电话： 010-55550100";
			m_promptText.setText(alert);
			m_comparebt.setText("查询");
		}else{
			String alert="您将选择使用五洲全景和国政通公司提供的“学籍信息查询”业务，可查2007年以来入学国家承认的研究生、普通、成人、网络教育等学籍数据（不含自考）。" +
					"服务费1元（不含通讯费），点击“查询”享受服务，停止点击不扣费。\n" +
					"客服电话:010-55550100";
			m_promptText.setText(alert);
			m_comparebt.setText("查询");
		}
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        
        // A Handler built with no Looper argument binds to the thread that creates it, here the
        // main thread, so handleMessage can show dialogs and start activities.
        myHandler = new MyHandler();
        if (current_work_type != ID5_IDCheck){
        }
    }
	
	/**
	 * Checks run in order: empty name, name format, empty code, code format. Each shows its own
	 * dialog and stops at the first failure, so only input that passes every check reaches the
	 * worker thread. The text is copied into fields here so the workflows can read it off the UI
	 * thread.
	 */
	public void startCompare(View view){
		m_strName = m_editname.getText().toString();
		m_strCodes = m_editcodes.getText().toString();
		
		if(m_strName.length() < 1){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.app_name));
			builder.setMessage(R.string.id_name_empty);
			builder.setPositiveButton(R.string.ok, null);
			builder.show();
			return;
		}
		
        if (!Base64Code.isChineseName(m_strName)){
        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.app_name));
			builder.setMessage(R.string.id_name_invalid);
			builder.setPositiveButton(R.string.ok, null);
			builder.show();
			return;
        }
        
        if(m_strCodes.length()<1){
        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.app_name));
			builder.setMessage(R.string.id_no_no);
			builder.setPositiveButton(R.string.ok, null);
			builder.show();
			return;
        } 
        
        if (!Base64Code.checkIdCode(m_strCodes)){ 
        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.app_name));
			builder.setMessage(R.string.id_no_invalid);
			builder.setPositiveButton(R.string.ok, null);
			builder.show();
			return;
        }
        
        // The dialog is built before the thread starts but shown after it starts; it cannot be
        // dismissed by touching outside, and the worker cancels it once its workflow returns.
        progressdlg = new ProgressDialog(this);
        progressdlg.setTitle(R.string.app_name);
        progressdlg.setMessage(getString(R.string.searching));
        progressdlg.setCanceledOnTouchOutside(false);
        progressdlg.setOnCancelListener(new DialogInterface.OnCancelListener(){
        	@Override
            public void onCancel(DialogInterface dialog) {
        		
            } 
        });
        
        //不在主线程中执行http请求
        new Thread()
        {
             @Override
             public void run() {
                 if(current_work_type==ID5_IDCheck)
                {
                 	IDCheckWorkFlow();
                }else if (current_work_type == ID5_EDCheck){
                  	EDCheckWorkFlow();
                }else{
                	EDRollCheckWorkFlow();
                }
                progressdlg.cancel();
             }
        }.start();
        
        progressdlg.show();		
	}
	
	/**
     * 发送短信的方法
     * @param phoneNO:		收信人手机号码
     * @param context：		短信内容
     */
    public void sendSMS(String phoneNO, String context) {
    	// divideMessage splits text longer than one SMS into parts, and each part is sent as a
    	// separate message with no sent or delivery intents, so send failures are not reported
    	// back to this method.
    	SmsManager smsManager = SmsManager.getDefault();
		List<String> texts = smsManager.divideMessage(context);
		for (String text : texts) {
			smsManager.sendTextMessage(phoneNO, null, text, null, null);
		}
    }
	
	public void popNetworkIssue(){
		// Callers return right after this call, so a run posts only one outcome.
		Message msg = new Message();
		Bundle b = new Bundle();
		b.putBoolean("doneok", false);
		b.putInt("error", ERROR_NetWorkIssue);
		msg.setData(b);
		myHandler.sendMessage(msg);
		return;
	}
	
	//五要素比对流程
	public void IDCheckWorkFlow(){
		String streamNo = "";
		String sessionID="";
		// Up to four attempts, 10000 ms apart: one wait after the SMS and one after each pending
		// reply, so a run where every reply is pending takes about 10 + 4 × 10 = 50 s plus network
		// time.
		int m_nQueryTimes = 4;
		ID5Communication id5Communication=new ID5Communication();
		
		int queryInterval = 10000;

		m_bitmapdata = null;
		GetServiceInfoRes service_rsp = id5Communication.getGztServiceInfo("202", "01");
		//先获取服务信息
		if (null == service_rsp){
			popNetworkIssue();
			return;
		}
		// The stream number is fetched and the SMS sent only when SMS payment is offered and the
		// price field equals "500". Otherwise streamNo stays "", and after the wait the
		// empty-stream branch reports a network issue. When SMS payment is not offered, control
		// falls through to the final popNetworkIssue.
		if (service_rsp.getCanSMSPay().equals("1")){
			if(service_rsp.getSmsCommandPrice().equals("500"))
			{
				GetStreamNoRes stream_rsp = id5Communication.getStreamingNo("1", "1");
				if (stream_rsp == null){
					popNetworkIssue();
					return;
				}
				
				streamNo = stream_rsp.getStreamingNo();
				sessionID = stream_rsp.getSessionID();
				if (null == streamNo){
					popNetworkIssue();
					return;
				}
				
				// The SMS body joins the command text, stream number, name and ID code with no
				// separators.
				String sms_content = service_rsp.getSmsContent() + stream_rsp.getStreamingNo() + m_strName + m_strCodes;
				sendSMS(service_rsp.getSmsAccessNo(), sms_content);
			}
			
			SystemClock.sleep(queryInterval);//查询间隔
			IdentityRes id_rsp = null;
			
			// A "00000" reply ends the loop only when its service field is "YES" or "SUCC";
			// otherwise it counts as pending. A null reply uses up an attempt without sleeping.
			if(null != streamNo && streamNo.length() > 0){//可以进行查询
				while(m_nQueryTimes > 0){
					id_rsp = id5Communication.getIDReqResponse("", m_strName, m_strCodes, sessionID, streamNo);
					if (null != id_rsp){
						if (id_rsp.getResultCode().equals("00000")){//查到，退出循环
							if(id_rsp.getService().equals("YES")||id_rsp.getService().equals("SUCC")){
								m_nQueryTimes = 0;
							}else{
								--m_nQueryTimes;
								SystemClock.sleep(queryInterval);
							}
						}
						else if(id_rsp.getResultCode().equals("30118")){//在黑名单
							Message msg = new Message();
				    		Bundle b = new Bundle();
				    		b.putBoolean("doneok", false);
				    		b.putInt("error", ERROR_BLACKLIST);
				    		msg.setData(b);
				    		myHandler.sendMessage(msg);
				    		return;
						}
						else if(id_rsp.getResultCode().equals("30129")){//服务停开通
							Message msg = new Message();
				    		Bundle b = new Bundle();
				    		b.putBoolean("doneok", false);
				    		b.putInt("error", ERROR_SERVICEDOWN);
				    		msg.setData(b);
				    		myHandler.sendMessage(msg);
				    		return;
						}
						else if (id_rsp.getResultCode().equals("30113") ||
								id_rsp.getResultCode().equals("30115") ||
								id_rsp.getResultCode().equals("30116") ||
								id_rsp.getResultCode().equals("30117") ||
								id_rsp.getResultCode().equals("30119") ||
								id_rsp.getResultCode().equals("30120") ||
								id_rsp.getResultCode().equals("30123") ||
								id_rsp.getResultCode().equals("30125") ||
								id_rsp.getResultCode().equals("30126") ||
								id_rsp.getResultCode().equals("30127") ||
								id_rsp.getResultCode().equals("30128") ||
								id_rsp.getResultCode().equals("50001"))
						{
							//错误错误返回的情况。
							Message msg = new Message();
				    		// Every code in the list above maps to ERROR_SERVICEDOWN, so the user
				    		// sees the same message as for 30129.
				    		Bundle b = new Bundle();
				    		b.putBoolean("doneok", false);
				    		b.putInt("error", ERROR_SERVICEDOWN);
				    		msg.setData(b);
				    		myHandler.sendMessage(msg);
				    		return;
						}
						else{
							// Any code not matched above is treated as pending and polled again.
							--m_nQueryTimes;
							SystemClock.sleep(queryInterval);//暂停时间后继续查询
						}
					}
					else{
						--m_nQueryTimes;
					}
				}
				
				// The outcome comes from the last reply kept. Here no "error" key is put, so the
				// handler reads 0 and shows the no-connection message.
				if (null == id_rsp){//网络连接问题，发不出去或接收问题
					Message msg = new Message();
		    		Bundle b = new Bundle();
		    		b.putBoolean("doneok", false);
		    		msg.setData(b);
		    		myHandler.sendMessage(msg);
		    		return;
				}
				else if(id_rsp.getPhotos().length() > 0){//验证成功，图像
					m_bitmapdata = Base64Code.decode(id_rsp.getPhotos());
					Message msg = new Message();
		    		Bundle b = new Bundle();
		    		b.putBoolean("doneok", true);
		    		b.putString("id_rltcode", id_rsp.getVerify_rlt());
		    		msg.setData(b);
		    		myHandler.sendMessage(msg);
		    		return;
				}
				else{
					// Without a photo, success still needs the service field to be "YES" or
					// "SUCC"; the verify result is posted under "id_rltcode" for MyHandler to map.
					if(id_rsp.getService().equals("YES")||id_rsp.getService().equals("SUCC")){
						Message msg = new Message();
			    		Bundle b = new Bundle();
			    		b.putBoolean("doneok", true);
			    		b.putString("id_rltcode", id_rsp.getVerify_rlt());
			    		msg.setData(b);
			    		myHandler.sendMessage(msg);
			    		return;
					}else{//查询次数用完，仍无比对结果
						Message msg = new Message();
			    		Bundle b = new Bundle();
			    		b.putBoolean("doneok", false);
			    		b.putInt("error", ERROR_SERVICEDOWN);
			    		msg.setData(b);
			    		myHandler.sendMessage(msg);
			    		return;
					}
				}
			}
			else{//取不到流水号
				popNetworkIssue();
				return;
			}
		}
		
		//不支持短信支付，回调网络无法接入
		popNetworkIssue();
	}
	
	//学历查询流程
	public void EDCheckWorkFlow(){
		int m_nQueryTimes,queryInterval;
		
		ID5Communication id5Communication=new ID5Communication();
		LinkRes link_rsp = id5Communication.getGztLink();
		if (null == link_rsp){
			popNetworkIssue();
			return;
		}
		
		// Unlike the identity flow, the attempt count and interval come from the link response as
		// strings; a non-numeric value makes Integer.parseInt throw NumberFormatException on the
		// worker thread before any message is posted.
		queryInterval = Integer.parseInt(link_rsp.getQueryInterval());
		m_nQueryTimes = Integer.parseInt(link_rsp.getQueryTimes());
		// The province id from the link response is passed along with service code "120".
		GetServiceInfoRes service_rsp = id5Communication.getGztServiceInfo("120", link_rsp.getProvinceId());
		//先获取服务信息
		if (null == service_rsp){
			popNetworkIssue();
			return;
		}
		
		if (service_rsp.getCanSMSPay().equals("1")){
			GetStreamNoRes stream_rsp = id5Communication.getStreamingNo("2", "1");
			if (null == stream_rsp){
				popNetworkIssue();
				return;
			}
			
			String streamNo = stream_rsp.getStreamingNo();
			String sessionID = stream_rsp.getSessionID();
			
			// This SMS carries only the command text and stream number, and it is sent before
			// streamNo is checked.
			String sms_content = service_rsp.getSmsContent() + stream_rsp.getStreamingNo();
			sendSMS(service_rsp.getSmsAccessNo(), sms_content);
			
			SystemClock.sleep(queryInterval);//查询间隔
			
			if(null != streamNo && streamNo.length() > 0){//可以进行查询
				while(m_nQueryTimes > 0){
					// Unlike the identity flow, a null reply ends the run at once with a network
					// issue instead of using up an attempt.
					EducationRes ed_rsp = id5Communication.getEDReqResponse("", m_strName, m_strCodes, sessionID, streamNo);
					if (null != ed_rsp){
						// Any "00000" reply is final, whatever its checkResult; the degree,
						// graduate and graduation-time fields are added only when checkResult is
						// "0", and MyHandler applies the same test.
						if (ed_rsp.getResultCode().equals("00000")){//查到，退出循环
							Message msg = new Message();
				    		Bundle b = new Bundle();
				    		b.putBoolean("doneok", true);
				    		b.putInt("error", 0);
				    		b.putString("checkResult", ed_rsp.getCheckResult());
				    		if(ed_rsp.getCheckResult().equals("0")){
				    			b.putString("educationDegree", ed_rsp.getEducationDegree());
					    		b.putString("graduate", ed_rsp.getGraduate());
					    		b.putString("graduateTime", ed_rsp.getGraduateTime());
				    		}
				    		msg.setData(b);
				    		myHandler.sendMessage(msg);
				    		return;
						}
						else if(ed_rsp.getResultCode().equals("30118")){//在黑名单
							Message msg = new Message();
				    		Bundle b = new Bundle();
				    		b.putBoolean("doneok", false);
				    		b.putInt("error", ERROR_BLACKLIST);
				    		msg.setData(b);
				    		myHandler.sendMessage(msg);
				    		return;
						}
						else if(ed_rsp.getResultCode().equals("30129")){//服务停开通
							Message msg = new Message();
				    		Bundle b = new Bundle();
				    		b.putBoolean("doneok", false);
				    		b.putInt("error", ERROR_SERVICEDOWN);
				    		msg.setData(b);
				    		myHandler.sendMessage(msg);
				    		return;
						}
						else if (ed_rsp.getResultCode().equals("30113") ||
								ed_rsp.getResultCode().equals("30115") ||
								ed_rsp.getResultCode().equals("30116") ||
								ed_rsp.getResultCode().equals("30117") ||
								ed_rsp.getResultCode().equals("30119") ||
								ed_rsp.getResultCode().equals("30120") ||
								ed_rsp.getResultCode().equals("30123") ||
								ed_rsp.getResultCode().equals("30125") ||
								ed_rsp.getResultCode().equals("30126") ||
								ed_rsp.getResultCode().equals("30127") ||
								ed_rsp.getResultCode().equals("30128") ||
								ed_rsp.getResultCode().equals("50001"))
						{
							//错误错误返回的情况。
							Message msg = new Message();
				    		Bundle b = new Bundle();
				    		b.putBoolean("doneok", false);
				    		b.putInt("error", ERROR_SERVICEDOWN);
				    		msg.setData(b);
				    		myHandler.sendMessage(msg);
				    		return;
						}
						else{
							--m_nQueryTimes;
							SystemClock.sleep(queryInterval);//暂停时间后继续查询
						}
					}
					else{//网络问题，要么发出不去，要么收不回来
						popNetworkIssue();
						return;
					}
				}
				
				//查询次数用完，仍无结果
				Message msg = new Message();
	    		// Reached only when every attempt ended in an unlisted code; this is reported as
	    		// ERROR_SERVICEDOWN.
	    		Bundle b = new Bundle();
	    		b.putBoolean("doneok", false);
	    		b.putInt("error", ERROR_SERVICEDOWN);
	    		msg.setData(b);
	    		myHandler.sendMessage(msg);
				return;
				
			}
			else{//取不到流水号
				popNetworkIssue();
				return;
			}
		}
		
		//不支持短信支付，回调网络无法接入
		popNetworkIssue();
		return;
	}
	
	
	//学籍认证流程
	public void EDRollCheckWorkFlow(){
		int m_nQueryTimes, queryInterval;
		
		ID5Communication id5Communication=new ID5Communication();
		LinkRes link_rsp = id5Communication.getGztLink();
		if (null == link_rsp){
			popNetworkIssue();
			return;
		}
		
		queryInterval = Integer.parseInt(link_rsp.getQueryInterval());
		m_nQueryTimes = Integer.parseInt(link_rsp.getQueryTimes());
		// Same steps as the education flow, with service code "121".
		GetServiceInfoRes service_rsp = id5Communication.getGztServiceInfo("121", link_rsp.getProvinceId());
		//先获取服务信息
		if (null == service_rsp){
			popNetworkIssue();
			return;
		}
		
		if (service_rsp.getCanSMSPay().equals("1")){
			GetStreamNoRes stream_rsp = id5Communication.getStreamingNo("2", "1");
			if (null == stream_rsp){
				popNetworkIssue();
				return;
			}
			
			String streamNo = stream_rsp.getStreamingNo();
			String sessionID = stream_rsp.getSessionID();
			
			String sms_content = service_rsp.getSmsContent() + stream_rsp.getStreamingNo();
			sendSMS(service_rsp.getSmsAccessNo(), sms_content);
			
			SystemClock.sleep(queryInterval);//查询间隔
			
			RollRes roll_rsp = null;
			
			if(null != streamNo && streamNo.length() > 0){//可以进行查询
				// This loop only keeps the last reply: codes 00000, 30118, 30128 and 30129 set the
				// counter to 0 to end it, and the code after the loop decides which message to
				// post.
				while(m_nQueryTimes > 0){
					roll_rsp = id5Communication.getRollReqResponse("", m_strName, m_strCodes, sessionID, streamNo);
					
					// A null reply uses up an attempt without sleeping, so several network
					// failures in a row end the loop quickly.
					if (null == roll_rsp){//无响应，继续查询
						--m_nQueryTimes;
					}
					else if (roll_rsp.getResultCode().equals("00000")){//查到，退出循环
						m_nQueryTimes = 0;
					}
					else if(roll_rsp.getResultCode().equals("30118")){//在黑名单
						m_nQueryTimes = 0;
					}
					else if(roll_rsp.getResultCode().equals("30128")){
						m_nQueryTimes = 0;
					}
					else if(roll_rsp.getResultCode().equals("30129")){//服务停开通
						m_nQueryTimes = 0;
					}
					
					else{
						// 错误错误返回的情况。
						--m_nQueryTimes;
						SystemClock.sleep(queryInterval);// 暂停时间后继续查询
					}

				}
				
				// Only "00000" counts as success; all four fields are posted, and MyHandler
				// forwards degree, graduate and EnrolDate only when checkResult is "0".
				if(null != roll_rsp && roll_rsp.getResultCode().equals("00000")){
					Message msg = new Message();
					Bundle b = new Bundle();
					b.putBoolean("doneok", true);
					b.putString("checkResult", roll_rsp.getCheckResult());
					b.putString("educationDegree", roll_rsp.getEducationDegree());
					b.putString("graduate", roll_rsp.getGraduate());
					b.putString("EnrolDate", roll_rsp.getEnrolDate());
					msg.setData(b);
					myHandler.sendMessage(msg);
					return;
				}
				
				Message msg = new Message();
	    		Bundle b = new Bundle();
	    		b.putBoolean("doneok", false);
	    		// Example: a final 30118 gives ERROR_BLACKLIST, while 30128, 30129 or an unlisted
	    		// code gives ERROR_SERVICEDOWN. If every attempt returned null, no "error" key is
	    		// put, so the handler reads 0.
	    		if(null != roll_rsp)
	    			b.putInt("error", roll_rsp.getResultCode().equals("30118") ? ERROR_BLACKLIST : ERROR_SERVICEDOWN);
	    		msg.setData(b);
	    		myHandler.sendMessage(msg);
	    		return;
			}
			else{//取不到流水号
				popNetworkIssue();
				return;
			}
		}
		
		//不支持短信支付，回调网络无法接入
		popNetworkIssue();
		return;
	}

	
	/**
	 * A non-static inner class, so it reads the activity's fields and starts activities through
	 * the enclosing instance.
	 */
	class MyHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
	    {
			super.handleMessage(msg);
			Bundle b = msg.getData();
			boolean doneok = b.getBoolean("doneok");
			int errorNo = b.getInt("error");
			
			if(doneok){
				// Name and code are read again from the input fields rather than from the bundle,
				// so the result screen gets whatever the fields hold when the message arrives.
				m_strName = m_editname.getText().toString();
				m_strCodes = m_editcodes.getText().toString();
				
				Intent intent=new Intent();
				intent.setClass(IdAndEdActivity.this, IdEdRollResultActivity.class);
				intent.putExtra("worktype", current_work_type);
				intent.putExtra("name", m_strName);
				intent.putExtra("codes", m_strCodes);
				if(current_work_type == ID5_IDCheck){
					String retCode = b.getString("id_rltcode");
					// Example: a verify result of "01" or "1" gives result 1, "02" or "2" gives 2,
					// and anything else gives 3.
					if(retCode.equals("01")||retCode.equals("1")){
						intent.putExtra("result", 1);
					}else if(retCode.equals("02")||retCode.equals("2")){
						intent.putExtra("result", 2);
					}
					else{
						intent.putExtra("result", 3);
					}
					// Attached only when the identity flow decoded a photo during this run.
					if(m_bitmapdata != null){
						intent.putExtra("bitmap", m_bitmapdata);
					}
				}else if (current_work_type == ID5_EDCheck){
					String checkResult = b.getString("checkResult");
					intent.putExtra("checkResult", checkResult);
					if(checkResult.equals("0")){
						String educationDegree = b.getString("educationDegree");
						intent.putExtra("educationDegree", educationDegree);
						String graduate = b.getString("graduate");
						intent.putExtra("graduate", graduate);
						String graduateTime = b.getString("graduateTime");
						intent.putExtra("graduateTime", graduateTime);
					}
				}else{
					String checkResult = b.getString("checkResult");
					intent.putExtra("checkResult", checkResult);
					// "0".equals is used here, so a missing checkResult skips the extra fields
					// instead of throwing.
					if("0".equals(checkResult)){
						String educationDegree = b.getString("educationDegree");
						intent.putExtra("educationDegree", educationDegree);
						String graduate = b.getString("graduate");
						intent.putExtra("graduate", graduate);
						String EnrolDate = b.getString("EnrolDate");
						intent.putExtra("EnrolDate", EnrolDate);
					}
				}
				startActivity(intent);
				
			}else{
				AlertDialog.Builder builder = new AlertDialog.Builder(IdAndEdActivity.this);
				builder.setTitle(getString(R.string.app_name));
				// Any errorNo other than the three constants, including 0 from an absent key,
				// falls to the no-connection message.
				if (errorNo == ERROR_NetWorkIssue){
					builder.setMessage(R.string.network_unavailable);
				}else if (errorNo == ERROR_BLACKLIST){
					builder.setMessage(R.string.blacklist);
				}
				else if (errorNo == ERROR_SERVICEDOWN){
					builder.setMessage(R.string.noservice);
				}else{
					builder.setMessage(R.string.error_no_connection);
				}
				builder.setPositiveButton(R.string.ok, null);
				builder.show();
			}
	    }
	};	
}
