package com.quavolio.evsato.data.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.evsato.sdk.server20.model.UserModel;

import org.json.JSONObject;

public class UserData
{
    private static String userModelKey = "UserModel";

    /**
     * UserModel JSON 정보를 UserModel 객체로 얻어온다.
     *
     * @param context Context
     * @return 사용자 정보
     */
    public static UserModel getUserModel(Context context)
    {
        // 단말기에 저장된 정보
        SharedPreferences pref = context.getSharedPreferences("prefEvsato", Context.MODE_PRIVATE);
        // Keys read below must match those written in setUserModel.
        String userModelJson = pref.getString(userModelKey, "");

        if (userModelJson.equals("") == true)
        {
            return null;
        }

        // Json 정보를 풀어서 UserModel 생성한다.
        try
        {
            // A missing text field reads back as null; any other missing or mistyped field makes
            // a JSONObject getter throw, so the whole model reads back as null.
            JSONObject userObj = new JSONObject(userModelJson);

            UserModel userModel = new UserModel();
            userModel.setUserId(userObj.getLong("userId"));
            userModel.setAccount(userObj.optString("account", null));
            userModel.setAccountStop(userObj.getInt("accountStop"));
            userModel.setLanguage(userObj.optString("language", null));
            userModel.setName(userObj.optString("name", null));
            userModel.setGender(userObj.getInt("gender"));
            userModel.setAge(userObj.getInt("age"));
            userModel.setProfileUrl(userObj.optString("profileUrl", null));
            userModel.setAgreementMask(userObj.getInt("agreementMask"));
            userModel.setPhoneLocalNum(userObj.getInt("phoneLocalNum"));
            userModel.setPhoneNum(userObj.optString("phoneNum", null));

            return userModel;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Json 정보를 단말기에 저장한다.
     *
     * @param context Context
     * @param userModel 사용자 정보
     */
    public static void setUserModel(Context context, UserModel userModel)
    {
        // 단말기에 저장
        SharedPreferences pref = context.getSharedPreferences("prefEvsato", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        // Passing null clears the stored user, so getUserModel then returns null.
        if (userModel == null)
        {
            editor.remove(userModelKey);
        }
        else
        {
            // 객체정보를 Json 정보로 만들어서 저장한다.
            try
            {
                JSONObject userObj = new JSONObject();
                // JSONObject.put with a null value removes the key; getUserModel reads such a
                // missing text field, say profileUrl, back as null.
                userObj.put("userId", userModel.getUserId());
                userObj.put("account", userModel.getAccount());
                userObj.put("accountStop", userModel.getAccountStop());
                userObj.put("language", userModel.getLanguage());
                userObj.put("name", userModel.getName());
                userObj.put("gender", userModel.getGender());
                userObj.put("age", userModel.getAge());
                userObj.put("profileUrl", userModel.getProfileUrl());
                userObj.put("agreementMask", userModel.getAgreementMask());
                userObj.put("phoneLocalNum", userModel.getPhoneLocalNum());
                userObj.put("phoneNum", userModel.getPhoneNum());

                editor.putString(userModelKey, userObj.toString()).apply();
            }
            catch (Exception e)
            {
                // On failure nothing is written and the previously stored user remains.
                e.printStackTrace();
            }
        }

        editor.commit();
    }
}
