/*
 * Stand-in for the printer maker's SDK class of this name (no registry serves the SDK), with only
 * the members the app calls. No printer is driven: what the app prints is kept in printed,
 * and the answers go to the caller's Handler with the SDK's message numbers: 1 state change (arg1
 * 0 none, 1 connecting, 2 connected), 2 read (arg1 18 NV image key codes), 4 device name
 * ("device_name"), 7 bonded device set (null when none), 8 print complete.
 */
package com.bixolon.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Set;

public class BixolonPrinter {
	/** Everything printed so far, in order; a cut paper adds nothing */
	public static final StringBuilder printed = new StringBuilder();

	private final Handler mHandler;

	public BixolonPrinter(Context context, Handler handler, Looper looper) {
		mHandler = handler;
	}

	public void findBluetoothPrinters() {
		Set<BluetoothDevice> devices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
		mHandler.obtainMessage(7, devices.isEmpty() ? null : devices).sendToTarget();
	}

	public void connect(String address) {
		String name = address;
		for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
			if (device.getAddress().equals(address)) {
				name = device.getName();
			}
		}
		mHandler.obtainMessage(1, 1, 0).sendToTarget();
		mHandler.obtainMessage(1, 2, 0).sendToTarget();
		Message msg = mHandler.obtainMessage(4);
		Bundle data = new Bundle();
		data.putString("device_name", name);
		msg.setData(data);
		msg.sendToTarget();
	}

	public void disconnect() {
		mHandler.obtainMessage(1, 0, 0).sendToTarget();
	}

	public void getDefinedNvImageKeyCodes() {
		mHandler.obtainMessage(2, 18, 0).sendToTarget();
	}

	public void printDotMatrixText(String text, int alignment, int attribute, int size, boolean getResponse) {
		printed.append(text);
	}

	public void printText(String text, int alignment, int attribute, int size, boolean getResponse) {
		printed.append(text);
	}

	public void lineFeed(int lines, boolean getResponse) {
		for (int i = 0; i < lines; i++) {
			printed.append('\n');
		}
	}

	public void cutPaper(boolean getResponse) {
		if (getResponse) {
			mHandler.obtainMessage(8).sendToTarget();
		}
	}
}
