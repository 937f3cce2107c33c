package com.norrino.rider;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.bixolon.printer.BixolonPrinter;
import com.norrino.stubs.StandIns;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs J37-J40: receipts printed over Bluetooth and the network print server, and sent by e-mail and SMS. */
@RunWith(RobolectricTestRunner.class)
public class ReceiptPrintTest {

	private static final String PHONE = "01012345678";
	private static final String LINK = "http://a.receipt-service.example/point/receipt.html?myid=";

	@After
	public void tearDown() {
		Screens.closeAll();
	}

	@Before
	public void setUp() {
		StandIns.start();
		StandIns.reset();
		BixolonPrinter.printed.setLength(0);
		Intro.MY_PHONE = PHONE;
		Intro.LOGIN_ID = PHONE;
		Intro.CurrentPage = "";
		Intro.badalResult_value = "";
		Intro.badalResult_Pay = "";
		CardPrint.PuchaseYN = "0";
		CardReceiptPrint.PuchaseYN = "0";
		BluetoothConnectBixolon.mIsConnected = false;
	}

	/** J37: Bluetooth off is asked to be turned on; the picked paired printer connects, previews and prints the receipt. */
	@Test
	public void bluetoothMenuConnectsPickedPrinterAndPrints() {
		BluetoothAdapter adapter = pair("영수증프린터");
		shadowOf(adapter).setEnabled(false);
		Activity menu = Screens.start(withNumber(BluetoothConnectBixolon.class, "30010001"));

		ShadowActivity.IntentForResult ask = shadowOf(menu).getNextStartedActivityForResult();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.intent.getAction());
		shadowOf(adapter).setEnabled(true);
		shadowOf(menu).receiveResult(ask.intent, Activity.RESULT_OK, null);
		idle();
		assertTrue(ShadowToast.showedToast("블루투스를 활성화하였습니다."));

		ShadowAlertDialog pick = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("영수증프린터\n00:19:01:3A:5C:7E", pick.getItems()[0].toString());
		pick.clickOnItem(0);
		idle();
		assertEquals("영수증프린터로 연결됨", ((TextView) menu.findViewById(R.id.EditTextAddressBT)).getText().toString());
		String preview = ((EditText) menu.findViewById(R.id.ListView01)).getText().toString();
		assertTrue(preview, preview.startsWith("카드번호 :949012******1234\n") && preview.contains("승인번호 :30010001\n"));

		menu.findViewById(R.id.PrintStart).performClick();
		assertEquals("매출표(고객용)\n\n" + preview + "\n\n\n", BixolonPrinter.printed.toString());
	}

	/** J37: a refused Bluetooth request closes the menu; with nothing paired it says so. */
	@Test
	public void bluetoothMenuRefusedOrNothingPaired() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(false);
		Activity menu = Screens.start(withNumber(BluetoothConnectBixolon.class, "30010001"));
		assertTrue(ShadowToast.showedToast("No paired device"));
		shadowOf(menu).receiveResult(shadowOf(menu).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		idle();
		assertTrue(ShadowToast.showedToast("블루투스를 활성화하지 못했습니다."));
		assertTrue(menu.isFinishing());
	}

	/** J38: each print screen fetches the receipt of its number and prints it on the first paired printer. */
	@Test
	public void printScreensPrintTheReceiptOverBluetooth() {
		pair("영수증프린터");
		String[][] cases = {
				{ "CardPrint", "30010001", "카드결제용" },
				{ "CardReceiptPrint", "30010002", "카드결제용" },
				{ "CardCancelPrint", "", "승인취소용" } };
		for (String[] c : cases) {
			BixolonPrinter.printed.setLength(0);
			Activity screen = Screens.start(intentOf(c[0], c[1]));
			screen.findViewById(R.id.imageButton5).performClick();
			Screens.until(() -> BixolonPrinter.printed.length() > 0);
			String out = BixolonPrinter.printed.toString();
			String number = c[1].isEmpty() ? "30010002" : c[1]; // no number: the stand-in answers its latest sale
			assertTrue(out, out.startsWith("매출표(고객용)\n\n카드번호 :" + Screens.tx(number).get("card") + "\n")
					&& out.contains("승인번호 :" + number + "\n") && out.contains("구분 :   " + c[2] + "\n"));
		}
	}

	/** J38: with no paired printer each print screen hands over to the printer menu with its number. */
	@Test
	public void printScreensWithoutPairedPrinterOpenThePrinterMenu() {
		for (String name : new String[] { "CardPrint", "CardReceiptPrint", "CardCancelPrint" }) {
			Activity screen = Screens.start(intentOf(name, "30010001"));
			screen.findViewById(R.id.imageButton5).performClick();
			Intent next = shadowOf(screen).getNextStartedActivity();
			assertEquals(name, BluetoothConnectBixolon.class.getName(), next.getComponent().getClassName());
			assertEquals("30010001", next.getStringExtra("ConfirmNumber"));
			assertTrue(screen.isFinishing());
		}
	}

	/** J38: on a phone without Bluetooth each print screen opens and hands the Bluetooth print to the printer menu. */
	@Test
	public void printScreensWithoutBluetoothOpenThePrinterMenu() {
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		for (String name : new String[] { "CardPrint", "CardReceiptPrint", "CardCancelPrint" }) {
			Activity screen = Screens.start(intentOf(name, "30010001"));
			screen.findViewById(R.id.imageButton5).performClick();
			assertEquals(name, BluetoothConnectBixolon.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		}
	}

	/** J37, J38: a receipt the server does not have is told and not printed; the printer menu closes. */
	@Test
	public void receiptNotOnTheServerIsToldAndNotPrinted() {
		pair("영수증프린터");
		Activity menu = Screens.start(withNumber(BluetoothConnectBixolon.class, "30019999"));
		assertTrue(ShadowToast.showedToast("영수증 정보를 가져오지 못했습니다."));
		assertTrue(menu.isFinishing());
		for (String name : new String[] { "CardPrint", "CardReceiptPrint", "CardCancelPrint" }) {
			ShadowToast.reset();
			Activity screen = Screens.start(intentOf(name, "30010001").putExtra("ConfirmNumber", "30019999"));
			screen.findViewById(R.id.imageButton5).performClick();
			Dialog printing = ShadowDialog.getLatestDialog();
			Screens.until(() -> !printing.isShowing());
			assertTrue(name, ShadowToast.showedToast("영수증 정보를 가져오지 못했습니다."));
			assertEquals(name, "", BixolonPrinter.printed.toString());
		}
	}

	/** J39: with the print server set, CONN / PRINT / DISC reach it and its ResultOK is shown. */
	@Test
	public void networkPrintReachesThePrintServer() {
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("printSetting", Context.MODE_PRIVATE).edit()
				.putString("SET_ip", StandIns.address().getHostAddress()).putString("SET_port", "9090").commit();
		String[][] cases = { { "CardPrint", "30010001" }, { "CardReceiptPrint", "30010002" }, { "CardCancelPrint", "" } }; // CardCancelConfirm sends no number
		for (String[] c : cases) {
			ShadowToast.reset();
			Activity screen = Screens.start(intentOf(c[0], c[1]));
			screen.findViewById(R.id.imageButton4).performClick();
			Screens.until(() -> ShadowToast.showedToast("정상 승인되었습니다."));
			assertEquals(c[0], c[1], StandIns.printed().get(StandIns.printed().size() - 1));
		}
	}

	/** J39: each print closes its connection, so the screen stays and prints again; with the server off it says so. */
	@Test
	public void networkPrintClosesItsConnectionOrSaysItFailed() {
		SharedPreferences.Editor setting = RuntimeEnvironment.getApplication().getSharedPreferences("printSetting", Context.MODE_PRIVATE)
				.edit().putString("SET_ip", StandIns.address().getHostAddress());
		setting.putString("SET_port", "9090").commit();
		for (String name : new String[] { "CardPrint", "CardReceiptPrint", "CardCancelPrint" }) {
			Activity screen = Screens.start(intentOf(name, "30010001"));
			for (int i = 0; i < 2; i++) {
				ShadowToast.reset();
				screen.findViewById(R.id.imageButton4).performClick();
				Screens.until(() -> ShadowToast.showedToast("정상 승인되었습니다.") && !connected(screen));
			}
			assertFalse(name, screen.isFinishing());
		}
		assertEquals(6, StandIns.printed().size());

		setting.putString("SET_port", "9091").commit(); // 프린트 서버가 꺼져 있다
		for (String name : new String[] { "CardPrint", "CardReceiptPrint", "CardCancelPrint" }) {
			ShadowToast.reset();
			Screens.start(intentOf(name, "30010001")).findViewById(R.id.imageButton4).performClick();
			assertTrue(name, ShadowToast.showedToast("접속이 제대로 이루어 지지 않았습니다."));
		}
	}

	/** J40: the receipt link goes by e-mail to the address typed and by SMS to the number typed. */
	@Test
	public void receiptLinkByMailAndSms() {
		String[][] cases = {
				{ "CardPrint", "30010001", "_" + PHONE },
				{ "CardReceiptPrint", "30010002", "" },
				{ "CardCancelPrint", "", "_" + PHONE } };
		for (String[] c : cases) {
			Activity screen = Screens.start(intentOf(c[0], c[1]));
			String text = LINK + c[1] + c[2] + " 에서 영수증 출력이 가능합니다.";
			EditText user = screen.findViewById(R.id.edUserStr);

			user.setText("guest@example.com");
			screen.findViewById(R.id.imageButton1).performClick();
			Intent mail = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, mail.getAction());
			assertArrayEquals(c[0], new String[] { "guest@example.com" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
			assertEquals(text, mail.getStringExtra(Intent.EXTRA_TEXT));

			user.setText("01099990000");
			screen.findViewById(R.id.imageButton2).performClick();
			Intent sms = shadowOf(screen).getNextStartedActivity();
			assertEquals(Intent.ACTION_SENDTO, sms.getAction());
			assertEquals("smsto:01099990000", sms.getDataString());
			assertEquals(text, sms.getStringExtra("sms_body"));
		}
	}

	// 기기에 페어링된 프린터 하나 (블루투스 켜짐)
	private static BluetoothAdapter pair(String name) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice printer = adapter.getRemoteDevice("00:19:01:3A:5C:7E");
		shadowOf(printer).setName(name);
		Set<BluetoothDevice> bonded = new HashSet<>(List.of(printer));
		shadowOf(adapter).setBondedDevices(bonded);
		shadowOf(adapter).setEnabled(true);
		return adapter;
	}

	// 화면이 프린트 서버에 아직 접속해 있는가
	private static boolean connected(Activity screen) {
		try {
			return screen.getClass().getField("cSocket").get(screen) != null;
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	// 화면을 부르는 쪽이 만드는 그대로의 인텐트
	private static Intent intentOf(String screen, String number) {
		if (screen.equals("CardReceiptPrint")) { // CardSalesWebview: a line of the sales list
			Map<String, String> t = Screens.tx(number);
			return withNumber(CardReceiptPrint.class, number).putExtra("getWdate", t.get("date"))
					.putExtra("getCardNum", t.get("card")).putExtra("getPrice", t.get("total"));
		}
		return withNumber(screen.equals("CardPrint") ? CardPrint.class : CardCancelPrint.class, number);
	}

	private static Intent withNumber(Class<?> screen, String number) {
		return new Intent(RuntimeEnvironment.getApplication(), screen).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
				.putExtra("ConfirmNumber", number);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
