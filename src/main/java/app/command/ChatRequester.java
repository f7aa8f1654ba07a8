/*
 * Requests an online chat session for an account through the gateway, and reports the request's
 * start and its responses to a Listener.
 */
package app.command;

import account.Account;
import account.AccountManager;
import app.listener.Listener;
import app.permission.LanguageManager;
import app.util.ApiResponse;
import app.util.RequestHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求Chat
 */
public class ChatRequester {
    public static final ChatRequester instance = new ChatRequester();
    public static ChatRequester getInstance() {
        return instance;
    }
    public void requestChat(final Listener<ApiResponse> listener) {
        requestChatWithUser(AccountManager.getInstance().getAccountInfo(), listener);
    }

    /**
     * Both uid and id carry the account's uid, and lang is the current display language.
     * onRequestStart fires only after the body is built, so if a put throws, the listener gets no
     * call at all. The gateway's onResult is passed to listener.onExit and onComplete to
     * listener.onEnter.
     */
    public void requestChatWithUser(Account accountInfo, final Listener<ApiResponse> listener) {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("uid", accountInfo.uid);
            json.put("id", accountInfo.uid);
            json.put("lang", LanguageManager.getInstance().getDisplayName());

            listener.onRequestStart();
            GatewayRequestHelper.requestAsync(false, app.permission.GatewayRequestHelper.buildRequest("app.online.service.chat", json), new RequestHelper.RequestCallback() {
                @Override
                public void onResult(ApiResponse response) {
                    listener.onExit(response);
                }

                @Override
                public void onComplete(ApiResponse response) {
                    listener.onEnter(response);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
