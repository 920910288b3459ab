/*
 * Adapter that gives beforeTextChanged and onTextChanged empty bodies, so subclasses implement
 * only afterTextChanged.
 */
package com.dallevio.travelbank.utils;

import android.text.TextWatcher;

/**
 * 只需要实现 afterTextChanged 的 TextWatcher
 */
public abstract class MyTextWatcher implements TextWatcher {

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
