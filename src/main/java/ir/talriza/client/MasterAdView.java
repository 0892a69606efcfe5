/*
 * Holds the single controller ad view that coordinates the slave ad views and the interstitial
 * through static state. Java calls the master's script (Master.*) to forward interstitial and
 * banner commands, and pushes orders to slaves by running Slave.takeOrder with a JSON-quoted
 * string in each slave's web view. Static fields hold the master instance, the pending
 * interstitial and its listener, and values that user commands can change; most static methods
 * dereference instance, so ensureMaster or the constructor must have run first.
 */
package ir.talriza.client;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class MasterAdView extends AdView {

    /**
     * Stored by showInterstitial, then consumed and cleared by dismissInterstitial.
     */
    static Context context = null;
    static InterstitialAdView interstitial;
    static InterstitialAdListener interstitialListener = null;
    private static MasterAdView instance = null;

    private static String token;
    private static boolean serverFlag = true;

    private static boolean masterRunning = true;

    private static String overriddenClientUrl = null;

    @Override
    String getRole() {
        return "master";
    }

    public MasterAdView(Context context) {
        super(context);
        initialize();
    }

    private void initialize() {
        // A second construction only logs; the newest view replaces the stored instance.
        if (instance != null) {
            AdadLog.wtf("Duplicate Master initialize");
        }
        instance = this;

        // Reads the AdadToken manifest entry, defaulting to an empty string and logging when
        // absent; a 57x user command can replace it later.
        token = SystemInfo.getManifestMetaData("AdadToken", "", false);
    }

    static String buildSlavesJson(ArrayList<SlaveAdView> slaves) {
        ArrayList<Map<String, Object>> slaveInfos = new ArrayList<>();
        Iterator<SlaveAdView> iterator = slaves.iterator();
        while (iterator.hasNext()) {
            SlaveAdView slave = iterator.next();
            Map<String, Object> slaveInfo = new HashMap<>();
            slaveInfo.put("uiPath", slave.getUiPath());
            slaveInfo.put("id", slave.getAdViewId());
            slaveInfo.put("adType", slave.getRole());
            slaveInfo.put("clientState", slave.getClientState().toString());
            slaveInfos.add(slaveInfo);
        }
        Map<String, Object> merge = new HashMap<>();
        merge.put("count", slaveInfos.size());
        merge.put("slaves", slaveInfos);
        // For one slave this gives
        // {"count":1,"slaves":[{"uiPath":...,"id":...,"adType":"interstitial","clientState":...}]};
        // HashMap iteration means key order is not fixed.
        return JsonUtil.toJsonValue(merge).toString();
    }

    /**
     * Master calls the "show interstitial" command
     *
     * @param context The context to show the interstitial from
     */
    static void showInterstitial(Context context) {
        MasterAdView.context = context;
        instance.runScript("Master.showInterstitial()");
    }

    /**
     * Master calls the "prepare interstitial" command
     *
     * @param listener The listener that hears all interstitial events
     */
    static void prepareInterstitial(InterstitialAdListener listener) {
        instance.runScript("Master.prepareInterstitial()");
        // The listener is stored before the creation is posted, so the InterstitialCreator that
        // runs later on the handler attaches this listener.
        interstitialListener = listener;
        postInterstitialCreation();
    }

    private static void sendOrderToSlaves(ArrayList<SlaveAdView> slaves, String order) {
        String orderLiteral = toJsStringLiteral(order);
        Iterator<SlaveAdView> iterator = slaves.iterator();
        while (iterator.hasNext()) {
            SlaveAdView slave = iterator.next();
            slave.runScript("Slave.takeOrder(" + orderLiteral + ")");
        }
    }

    private static String toJsStringLiteral(String value) {
        // JSONObject.quote escapes quotes, backslashes and control characters but not U+2028 and
        // U+2029, which older JavaScript engines treat as line breaks inside string literals;
        // escaping them keeps the literal valid script.
        return JSONObject.quote(value)
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
    }

    /**
     * slaveSelectionArgs looks like {"slaves": [id, ...]}; ids with no current slave are skipped. If
     * the JSON fails partway, only the ids read before the error get the order.
     */
    static void dispatchOrder(String slaveSelectionArgs, String order) {
        // Slaves are indexed by id once, so each requested id costs a single map lookup.
        Map<Long, SlaveAdView> map = new HashMap<>();
        for (SlaveAdView slave : getSlaves())
            map.put(slave.getAdViewId(), slave);
        ArrayList<SlaveAdView> resultSlaves = new ArrayList<>();
        try {
            JSONArray jArray = new JSONObject(slaveSelectionArgs).getJSONArray("slaves");
            for (int i = 0; i < jArray.length(); i++) {
                SlaveAdView slave = map.get(jArray.getLong(i));
                if (slave != null)
                    resultSlaves.add(slave);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendOrderToSlaves(resultSlaves, order);
    }

    static void handleUserCommand(JSONObject userCommand) {
        // Only the first matching key in this order is handled; a command with none of these keys
        // goes to the master's script, and is dropped when no master exists.
        if (userCommand.has("56x")){
            try {
                serverFlag = userCommand.getBoolean("56x");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (userCommand.has("57x")) {
            try {
                token = userCommand.getString("57x");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (userCommand.has("redownloadClient")) {
            AdadClient.getInstance().downloadClient();
        } else if (userCommand.has("DemoOverriddenClientUrl")) {
            try {
                overriddenClientUrl = userCommand.getString("DemoOverriddenClientUrl");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (instance != null)
            instance.sendUserCommand(userCommand);
    }

    static void broadcastOrder(String order) {
        // Unlike dispatchOrder, this targets every slave whose isReady reports true.
        sendOrderToSlaves(getReadySlaves(), order);
    }

    static void respondToSlave(String message) {
        instance.runScript("Master.respondToSlaveRequest(" + toJsStringLiteral(message) + ")");
    }

    static ArrayList<SlaveAdView> getSlaves() {
        ArrayList<SlaveAdView> slaves = new ArrayList<>();
        // A new list is built on every call, so callers may modify it freely.
        for (AdView adView : AdadClient.getInstance().checkViews()) {
            if (adView instanceof SlaveAdView)
                slaves.add((SlaveAdView) adView);
        }
        return slaves;
    }

    static ArrayList<SlaveAdView> getReadySlaves() {
        ArrayList<SlaveAdView> readySlaves = new ArrayList<>();
        for (SlaveAdView adView : getSlaves()) {
            if (adView.isReady())
                readySlaves.add(adView);
        }
        return readySlaves;
    }

    void stopView() {
        super.stop(false);
    }

    static void ensureMaster() {
        if (instance == null)
            instance = new MasterAdView(AdadClient.getInstance().getContext());
    }

    static void postInterstitialCreation() {
        // Running on the master's handler means the old interstitial is disposed and the new one
        // built on that handler's thread.
        instance.mHandler.post(new InterstitialCreator());
    }

    static void dismissInterstitial() {
        // showInterstitial must have stored a context first; it is cleared right after the launch.
        interstitial.launchActivity(context);
        context = null;
    }

    static void updateBannerStatus() {
        if (instance != null) {
            instance.runScript("Master.updateBannerStatus()");
        }
    }

    static void clearInterstitial() {
        interstitial = null;
    }

    static void enableMaster() {
        AdadClient.getInstance().setBannerRunning(true);
    }

    static void disableMaster() {
        AdadClient.getInstance().setBannerRunning(false);
    }

    static public boolean isServerFlagSet() {
        return serverFlag;
    }

    static String getOverriddenClientUrl() {
        return overriddenClientUrl;
    }

    static String getToken() { return token; }

    public static void stopMaster() {
        instance.stopView();
    }

    @Override
    void resume() {
        // pause sets masterRunning to false and nothing in this class sets it back, so after the
        // first pause each resume runs Master.stopMaster() in the script instead of resuming.
        if (masterRunning) {
            super.resume();
        } else {
            runScript("Master.stopMaster()", false);
        }
    }

    @Override
    void pause() {
        synchronized (this) {
            super.pause();
            masterRunning = false;
        }
    }
}
