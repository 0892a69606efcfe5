// A stand-in for the client script that the ad server hands to ir.talriza.client's views. Each view
// loads it and calls start() with its role and id; the Java side calls the functions below, and
// the script reaches the Java side through AdadBridge. Served by AdServerStub.java as /client.js.
var view = { role: null, id: null };

function start(config) {
    view = config;
    AdadBridge.ready();
    if (view.role === "interstitial") {
        // ask the master for an ad
        AdadBridge.respondToSlave(JSON.stringify({ from: Number(view.id), request: "ad" }));
    }
}

function touch(event) {
    console.log("touch " + event.ActionMasked + " at " + event.X + "," + event.Y);
}

var Master = {
    stopped: false,
    prepareInterstitial: function () {
        AdadBridge.broadcastOrder(JSON.stringify({ order: "load", token: AdadBridge.getToken() }));
    },
    showInterstitial: function () {
        AdadBridge.dismissInterstitial();
    },
    respondToSlaveRequest: function (message) {
        var request = JSON.parse(message);
        AdadBridge.dispatchOrder(JSON.stringify({ slaves: [request.from] }), JSON.stringify({ order: "load", token: AdadBridge.getToken() }));
    },
    updateBannerStatus: function () {
        console.log("banners running: " + AdadBridge.isBannerRunning());
    },
    stopMaster: function () {
        Master.stopped = true;
    },
    handleUserCommand: function (command) {
        console.log("user command " + JSON.stringify(command));
    }
};

var Slave = {
    takeOrder: function (order) {
        var o = JSON.parse(order);
        if (o.order === "load") {
            document.body.innerHTML = "<div style='background:#4527A0;color:#fff;height:100%'>Ad for " + o.token + "</div>";
            document.body.onclick = function () { AdadBridge.close(); };
        } else if (o.order === "close") {
            AdadBridge.close();
        }
    }
};
