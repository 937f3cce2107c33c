/*
 * Shows a chooser of printers, either paired Bluetooth devices or network addresses. A tap
 * connects the calling screen's printer object to the chosen entry. getPrinter picks that object
 * by the class of the given Context. CardPrint, CardCancelPrint and CardReceiptPrint each get
 * their own printer, and any other context gets BluetoothConnectBixolon's printer.
 */
package com.norrino.rider;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;

import com.bixolon.printer.BixolonPrinter;

import java.util.Set;

/**
 * 프린터 선택 목록. 고른 장치에 부른 화면의 mBixolonPrinter 로 연결한다.
 */
public class DialogManager {

	// 블루투스 페어링된 장치 목록
	public static void showBluetoothDialog(final Context context, Set<BluetoothDevice> pairedDevices) {
		// names and addresses share an index, so the tapped row number picks the matching address.
		// Each label shows the address again on a second line.
		final String[] names = new String[pairedDevices.size()];
		final String[] addresses = new String[pairedDevices.size()];
		int i = 0;
		for (BluetoothDevice device : pairedDevices) {
			names[i] = device.getName() + "\n" + device.getAddress();
			addresses[i++] = device.getAddress();
		}
		new AlertDialog.Builder(context).setTitle("페어링된 블루투스 장치").setItems(names, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				getPrinter(context).connect(addresses[which]);
			}
		}).show();
	}

	// 연결 가능한 네트워크 장치 목록 (없으면 null)
	public static void showNetworkDialog(final Context context, Set ipAddresses) {
		// A null set means there is nothing to list, so no dialog opens.
		if (ipAddresses == null) {
			return;
		}
		final String[] items = new String[ipAddresses.size()];
		int i = 0;
		for (Object ip : ipAddresses) {
			// Each entry's toString serves as both the shown label and the connect target.
			items[i++] = ip.toString();
		}
		new AlertDialog.Builder(context).setTitle("네트워크 장치").setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				getPrinter(context).connect(items[which]);
			}
		}).show();
	}

	// 각 화면은 자기 static 프린터를 쓴다
	private static BixolonPrinter getPrinter(Context context) {
		if (context instanceof CardPrint) {
			return CardPrint.mBixolonPrinter;
		} else if (context instanceof CardCancelPrint) {
			return CardCancelPrint.mBixolonPrinter;
		} else if (context instanceof CardReceiptPrint) {
			return CardReceiptPrint.mBixolonPrinter;
		}
		return BluetoothConnectBixolon.mBixolonPrinter;
	}
}
