/*
 * Keeps the logged-in result in the private preferences file "result" under fixed keys: saveToken
 * writes it and hands it to the application object, getToken rebuilds a Result from those keys,
 * and deletToken removes them and has the application reset its copy. Only the first patient entry
 * is stored, under keys with the suffix 0.
 */
package net.obnenix.yixin.patient.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import net.obnenix.yixin.patient.app.MyApplicationCustomer;
import net.obnenix.yixin.patient.bean.LoginReaponse;

public class StorageService {

	public static LoginReaponse.Result getToken() {
		LoginReaponse.Result result = null;
		SharedPreferences sharedPreferences = MyApplicationCustomer
				.getInstance().getSharedPreferences("result", Context.MODE_PRIVATE);

		// Whenever preferences are returned, a Result is built even if nothing was saved; each
		// missing key reads as an empty string.
		if (sharedPreferences != null) {
			result = new LoginReaponse.Result();
			String token = sharedPreferences.getString("mtoken", "");
			result.setToken(token);

			String status = sharedPreferences.getString("mstatus", "");
			result.setStatus(status);

			String userId = sharedPreferences.getString("muserId", "");
			result.setUserId(userId);

			// In this branch the list holds exactly one App, rebuilt from the keys ending in 0
			// such as "id0".
			List<LoginReaponse.App> mlist = new ArrayList<LoginReaponse.App>();
			LoginReaponse.App app = new LoginReaponse.App();

			String appid = sharedPreferences.getString("id" + 0, "");
			app.setId(appid);

			String headThumb = sharedPreferences.getString("headThumb" + 0, "");
			app.setHeadThumb(headThumb);

			String name = sharedPreferences.getString("name" + 0, "");
			app.setName(name);

			String sex = sharedPreferences.getString("sex" + 0, "");
			app.setSex(sex);

			String birthday = sharedPreferences.getString("birthday" + 0, "");
			app.setBirthday(birthday);
			mlist.add(app);
			result.setPatientInfoList(mlist);
		}
		return result;
	}

	/**
	 * A null argument is ignored; otherwise the patient list must hold at least one entry, as
	 * get(0) throws on an empty list.
	 */
	public static void saveToken(LoginReaponse.Result mResult) {
		if (mResult != null) {
			SharedPreferences sharedPreferences = MyApplicationCustomer
					.getInstance().getSharedPreferences("result",
							Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			// 存储
			editor.putString("mtoken", mResult.getToken());
			editor.putString("mstatus", mResult.getStatus());
			editor.putString("muserId", mResult.getUserId());

			editor.putString("id" + 0, mResult.getPatientInfoList().get(0)
					.getId());
			editor.putString("name" + 0, mResult.getPatientInfoList().get(0)
					.getName());
			editor.putString("sex" + 0,
					mResult.getPatientInfoList().get(0).getSex());
			editor.putString("birthday" + 0,
					mResult.getPatientInfoList().get(0).getBirthday());
			editor.putString("headThumb" + 0,
					mResult.getPatientInfoList().get(0).getHeadThumb());

			// commit writes synchronously before the application copy is updated, so a following
			// getToken sees the same values.
			editor.commit();
			MyApplicationCustomer.getInstance().setToken(mResult);
		}
	}

	@SuppressLint("CommitPrefEdits")
	public static void deletToken() {
		SharedPreferences sharedPreferences = MyApplicationCustomer
				.getInstance().getSharedPreferences("result", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.remove("mtoken");
		editor.remove("mstatus");
		editor.remove("muserId");

		editor.remove("id" + 0);
		editor.remove("name" + 0);
		editor.remove("sex" + 0);
		editor.remove("birthday" + 0);
		editor.remove("headThumb" + 0);
		// Removes the same eight keys saveToken writes.
		editor.commit();
		MyApplicationCustomer.getInstance().restoreResult();
	}
}
