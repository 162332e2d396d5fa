package com.mivibex.android.id5api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.internal.telephony.ISms;
import com.mivibex.android.AppTestBase;
import com.mivibex.android.MiviBexActivity;
import com.mivibex.android.R;
import com.mivibex.standin.BackendStandIn;

import java.net.ServerSocket;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.util.ReflectionHelpers;

/** The ID, education and roll checks run from IdAndEdActivity against the stand-in. */
public class IdentityChecksTest extends AppTestBase {

	private static final String ZHANG = "11010519491231002X", LI = "440304198506151237", WANG = "310101199003074562";
	private static final String NOT_FOUND = "数据库中未查询到相关信息！";

	/** Robolectric has no SMS service, which SmsManager.divideMessage asks for its subscription (0 here). */
	@Before
	public void phoneHasSmsService() {
		ShadowServiceManager.addBinderService("isms", ISms.class, ReflectionHelpers.createDelegatingProxy(ISms.class, new Object() {
			public IBinder asBinder() {
				return new Binder();
			}
		}));
	}

	@Test
	public void inputDialogsStopTheIdCheckBeforeAnyQuery() throws Exception {
		IdAndEdActivity screen = open(IdAndEdActivity.ID5_IDCheck);
		Object[][] cases = { { "", ZHANG, R.string.id_name_empty }, { "Zhang San", ZHANG, R.string.id_name_invalid },
				{ "张三", "", R.string.id_no_no }, { "张三", "110105194912310021", R.string.id_no_invalid } };
		int before = count("/client/exeGztCmd.action");
		for (Object[] c : cases) {
			start(screen, (String) c[0], (String) c[1]);
			assertEquals(c[0] + "/" + c[1], screen.getString((Integer) c[2]), message(ShadowAlertDialog.getLatestAlertDialog()));
		}
		assertEquals(before, count("/client/exeGztCmd.action"));
	}

	@Test
	public void idCheckPaysBySmsAndShowsSameNotSameOrNotInDb() throws Exception {
		IdAndEdActivity screen = open(IdAndEdActivity.ID5_IDCheck);
		// name, ID number, paid, expected text, photo shown, queries made
		Object[][] cases = { { "张三", ZHANG, true, R.string.id_result_same, true, 1 },
				{ "李四", ZHANG, true, R.string.id_result_notsmae, false, 1 },
				{ "王五", "110101198001010010", true, R.string.id_error_notInDB, false, 1 } };
		for (Object[] c : cases) {
			String name = (String) c[0], code = (String) c[1];
			if ((Boolean) c[2])
				backend.payNextStream();
			int queries = count("\"id_check\"");
			start(screen, name, code);
			IdEdRollResultActivity result = result();
			assertEquals(name + code, screen.getString((Integer) c[3]), text(result, R.id.id_esults_text));
			assertEquals((Boolean) c[4], result.findViewById(R.id.id_result_image).getVisibility() == View.VISIBLE);
			assertEquals((int) (Integer) c[5], count("\"id_check\"") - queries);
			assertSms("10690000202", "SFZ" + backend.lastStreamNo() + name + code);
		}
	}

	@Test
	public void idCheckErrorsGiveTheirDialogs() throws Exception {
		IdAndEdActivity screen = open(IdAndEdActivity.ID5_IDCheck);
		AlertDialog previous = null;
		start(screen, "赵六", "510107197809207893");
		assertEquals(screen.getString(R.string.blacklist), message(previous = dialogAfter(previous)));
		// unpaid: every query says not yet, and after its four tries no verdict is shown
		int queries = count("\"id_check\"");
		start(screen, "张三", ZHANG);
		assertEquals(screen.getString(R.string.noservice), message(previous = dialogAfter(previous)));
		assertEquals(4, count("\"id_check\"") - queries);
		int closed;
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		ID5Communication.URL_GZT_CMD = "https://127.0.0.1:" + closed + "/client/exeGztCmd.action";
		start(screen, "张三", ZHANG);
		assertEquals(screen.getString(R.string.network_unavailable), message(dialogAfter(previous)));
	}

	@Test
	public void idCheckOfAProvinceWhereTheServiceIsDownGivesNoService() throws Exception {
		IdAndEdActivity screen = open(IdAndEdActivity.ID5_IDCheck);
		start(screen, "李四", LI);
		assertEquals(screen.getString(R.string.noservice), message(dialogAfter(null)));
	}

	@Test
	public void educationCheckShowsTheRecordOrNotFoundAndAnUnpaidOneNoService() throws Exception {
		IdAndEdActivity screen = open(IdAndEdActivity.ID5_EDCheck);
		lookup(screen, "张三", ZHANG, "10690000120", "XL", "毕业院校：示例大学\n学位证书：本科\n毕业时间：1971-07\n");
		lookup(screen, "王五", WANG, "10690000120", "XL", NOT_FOUND);
		start(screen, "张三", ZHANG);
		assertEquals(screen.getString(R.string.noservice), message(dialogAfter(null)));
	}

	@Test
	public void rollCheckShowsTheRecordOrNotFoundAndItsErrorsTheirDialogs() throws Exception {
		IdAndEdActivity screen = open(IdAndEdActivity.ID5_RollCheck);
		int rollQueries = count("/6131nfc/103.php");
		lookup(screen, "张三", ZHANG, "10690000121", "XJ", "学校名称：示例大学\n学位证书：博士研究生\n入学时间：2007-09\n");
		lookup(screen, "李四", LI, "10690000121", "XJ", NOT_FOUND);
		assertEquals(2, count("/6131nfc/103.php") - rollQueries);
		AlertDialog previous;
		start(screen, "赵六", "510107197809207893");
		assertEquals(screen.getString(R.string.blacklist), message(previous = dialogAfter(null)));
		start(screen, "张三", ZHANG); // unpaid
		assertEquals(screen.getString(R.string.noservice), message(dialogAfter(previous)));
	}

	@Test
	public void nameAndIdNumberRules() {
		assertTrue(Base64Code.isChineseName("阿依古丽·买买提"));
		for (String name : new String[] { "张", "Zhang San" })
			assertFalse(name, Base64Code.isChineseName(name));
		for (String code : new String[] { "11010519491231002x", "110105491231002" })
			assertTrue(code, Base64Code.checkIdCode(code));
		for (String code : new String[] { "110105194912310021", "A1010519491231002X" })
			assertFalse(code, Base64Code.checkIdCode(code));
	}

	/** Each check opens from its main-screen button: ID, education, roll, one after another. */
	private IdAndEdActivity open(int type) throws Exception {
		MiviBexActivity main = Robolectric.buildActivity(MiviBexActivity.class).setup().get();
		View idButton = main.findViewById(R.id.idButton);
		ViewGroup buttons = (ViewGroup) idButton.getParent();
		assertTrue(buttons.getChildAt(buttons.indexOfChild(idButton) + type - IdAndEdActivity.ID5_IDCheck).performClick());
		return Robolectric.buildActivity(IdAndEdActivity.class, waitForStarted(IdAndEdActivity.class)).setup().get();
	}

	private void lookup(IdAndEdActivity screen, String name, String code, String smsNo, String prefix, String expected)
			throws Exception {
		backend.payNextStream();
		start(screen, name, code);
		assertEquals(name, expected, text(result(), R.id.id_esults_text));
		assertSms(smsNo, prefix + backend.lastStreamNo());
	}

	private static void start(IdAndEdActivity screen, String name, String code) {
		((EditText) screen.findViewById(R.id.id5_name_input)).setText(name);
		((EditText) screen.findViewById(R.id.id5_codes_input)).setText(code);
		assertTrue(screen.findViewById(R.id.id5_start_bt).performClick());
	}

	private static IdEdRollResultActivity result() throws Exception {
		return Robolectric.buildActivity(IdEdRollResultActivity.class, waitForStarted(IdEdRollResultActivity.class)).setup().get();
	}

	private static AlertDialog dialogAfter(AlertDialog previous) throws Exception {
		waitFor("a dialog", () -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d != previous && !(d instanceof ProgressDialog);
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String message(AlertDialog dialog) {
		return String.valueOf(shadowOf(dialog).getMessage());
	}

	private static String text(IdEdRollResultActivity result, int id) {
		return ((TextView) result.findViewById(id)).getText().toString();
	}

	private static void assertSms(String to, String text) {
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals(to, sms.getDestinationAddress());
		assertEquals(text, sms.getText());
	}

	private static int count(String part) {
		int n = 0;
		for (BackendStandIn.Recorded r : backend.requests())
			if (r.body.contains(part) || r.uri.contains(part))
				n++;
		return n;
	}
}
