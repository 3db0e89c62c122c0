/*
 * Receiver that forwards broadcasts whose action equals Constants.FWV_CUSTOM_INTENT to the
 * UpdateLists callback given at construction, and ignores every other action.
 */
package com.cytaro.funnywhatsappvideos.utils.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cytaro.funnywhatsappvideos.utils.Constants;

public class UpdateListsBroadcastReciever extends BroadcastReceiver {
    public static interface UpdateLists{
        void OnUpdate();
    }
    private UpdateLists lists;
    public UpdateListsBroadcastReciever(UpdateLists lists){
        this.lists = lists;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        // Comparing from the constant's side means a null action simply fails the match.
        if(Constants.FWV_CUSTOM_INTENT.equals(intent.getAction())){
            lists.OnUpdate();
        }
    }
}
