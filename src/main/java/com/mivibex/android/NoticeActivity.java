/*
 * Shows a fixed, numbered list of usage terms in the prompt text view of the notice layout; the
 * text is built once in onCreate and never changed afterwards.
 */
package com.mivibex.android;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

/**
 * 注意事项-界面
 *
 */
public class NoticeActivity extends Activity {

	EditText m_edit;
	private String m_message;

	/** 创建主窗体 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);

		TextView txtPrompt = (TextView) findViewById(R.id.prompt_text);

		// Items are separated by blank lines ("\n\n"). Item 4 is built from three appends with no
		// breaks between them, so it reads as one paragraph.
		m_message = "1.如果您不接受大众慧眼服务条款，请勿使用本软件。\n\n";
		m_message += "2.当您使用大众慧眼手机软件时，示例软件公司会通过网络将您所查询的信息与第三方数据库比对，并将结果显示在手机屏幕上。" +
				"我公司保证您所查询的信息与第三方数据库相符，但不对第三方数据库的正确性承担责任。\n\n";
		m_message += "3.商品查询免费。结果仅供您确认产品与原装品是否相符的参考，您将承担由此做出的决定及产生的后果。\n\n";
		m_message += "4.身份比对需按5元/条向第三方付费，查询前须得到被查询人认可。";
		m_message += "身份比对“一致”时，如果数据库中有照片可进一步比对。该照片仅供您确认被比对人与证件是否相符的参考，您将承担由此";
		m_message += "做出的决定所产生的后果。未经被比对人允许，不得将该照片保存、打印、或挪作它用。\n\n";
		m_message += "5.大众慧眼手机软件由示例软件公司开发。欢迎访问网站 http://www.vendor.example \n\n";

		txtPrompt.setText(m_message);
	}
}
