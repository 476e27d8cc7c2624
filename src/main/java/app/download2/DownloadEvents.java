/*
 * Builds a Bundle for one download lifecycle event (start, running, pause, end, fail, delete,
 * missing size or HTTP error) and hands it to send. send drops the event when the context is null
 * or NetworkChecker rejects it, and otherwise stores it through ConfigStore. Every event carries
 * the download id as a string under "id_s".
 */
package app.download2;

import android.content.Context;
import android.os.Bundle;

import app.config.ConfigStore;
import app.network.NetworkChecker;

public class DownloadEvents {

    public static void sendPause(Context context,long id){
        Bundle bundle = new Bundle();
        bundle.putString("id_s",String.valueOf(id));
        bundle.putString("action_s","pause");
        send(context,bundle);
    }

    public static void sendDelete(Context context,long id,int result_code){
        Bundle bundle = new Bundle();
        bundle.putString("id_s",String.valueOf(id));
        bundle.putString("result_code_s", String.valueOf(result_code));
        bundle.putString("action_s", "delete");
        send(context, bundle);
    }

    /**
     * Carries no "action_s" entry; the event is told apart by result_info_s "no_size" together
     * with the link that gave no length.
     */
    public static void sendNoSize(Context context,long id,String link_address){
        Bundle bundle = new Bundle();
        bundle.putString("id_s", String.valueOf(id));
        bundle.putString("result_info_s", "no_size");
        bundle.putString("link_address_s", link_address);
        send(context, bundle);
    }
    /**
     * take and download_speed are passed through unchanged, with no unit conversion here.
     */
    public static void sendEnd(Context context,long id,String file_type,long file_size,long take,double download_speed,int retry_num){
        Bundle bundle = new Bundle();
        bundle.putString("id_s",String.valueOf(id));
        bundle.putString("action_s","end");
        bundle.putString("file_type_s", file_type);
        bundle.putLong("file_size_l", file_size);
        bundle.putLong("take_l", take);
        bundle.putDouble("download_speed_d", download_speed);
        bundle.putInt("retry_num_l", retry_num);
        send(context, bundle);
    }

    /**
     * Carries the same fields as sendEnd, plus the result code as a string and the referring URL.
     */
    public static void sendFail(Context context,long id,String file_type,long file_size,long take,double download_speed,int retry_num,int result_code,String ref_url){
        Bundle bundle = new Bundle();
        bundle.putString("id_s",String.valueOf(id));
        bundle.putString("action_s","fail");
        bundle.putString("file_type_s", file_type);
        bundle.putLong("file_size_l", file_size);
        bundle.putLong("take_l", take);
        bundle.putString("result_code_s", String.valueOf(result_code));
        bundle.putDouble("download_speed_d", download_speed);
        bundle.putInt("retry_num_l", retry_num);
        bundle.putString("ref_url_s", ref_url);
        send(context, bundle);
    }

    public static void sendStart(Context context,long id,String link_address,String file_type){
        Bundle bundle = new Bundle();
        bundle.putString("id_s", String.valueOf(id));
        bundle.putString("action_s", "start");
        bundle.putString("link_address_s", link_address);
        bundle.putString("file_type_s", file_type);
        send(context, bundle);
    }

    /**
     * Every event builder in this class ends here; a null context returns before any settings are
     * read.
     */
    public static void send(Context context,Bundle parameter){

        if(null == context){
            return;
        }
        // The retry limit from DownloadConfig is passed to NetworkChecker with the context, and a
        // false result discards the event silently.
        if(!NetworkChecker.isAllowed(context, DownloadConfig.getMaxRetries(context))){
            return;
        }
        ConfigStore.put("default", 67240821, parameter);
    }

    public static void sendRunning(Context context, long id){
        Bundle bundle = new Bundle();
        bundle.putString("id_s", String.valueOf(id));
        bundle.putString("action_s", "running");
        send(context,bundle);
    }

    /**
     * Like sendNoSize, this uses result_info_s instead of action_s; the HTTP code is stored as a
     * string, so 404 becomes "404".
     */
    public static void sendError(Context context, long id,int responseCode) {
        Bundle bundle = new Bundle();
        bundle.putString("id_s", String.valueOf(id));
        bundle.putString("result_info_s", "error");
        bundle.putString("result_code_s", String.valueOf(responseCode));
        send(context,bundle);
    }

}
