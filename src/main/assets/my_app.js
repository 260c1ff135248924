// The tab's frame: my_app.html?tab_name=<tab>&target_url=<page>. It opens the page in
// iframe_page_cast_ and tells the browser when its DOM is ready; the home tab's also ends the
// startup screen.
function queryParam(name) {
    var match = new RegExp("[?&]" + name + "=([^&]*)").exec(location.search);
    return match ? decodeURIComponent(match[1]) : "";
}

var tab_name_ = queryParam("tab_name");

document.addEventListener("DOMContentLoaded", function() {
    iframe_page_cast_.src = location.search.split("target_url=")[1] || "blank.html";
    jSystemJsDelegate.mainFrameDOMContentLoaded(tab_name_);
    if (tab_name_ == "home") {
        jContentShellJBridge.indicateHomePageLoadDone();
    }
});

// JsDialog's buttons answer here, 0 for yes and 1 for no; the page hears it under the same name.
var js_dialog_ = {
    onDialogCallback: function(answer) {
        iframe_page_cast_.contentWindow.js_dialog_.onDialogCallback(answer);
    }
};

function focusOnPageCastIframe() {
    iframe_page_cast_.contentWindow.focus();
}

function enterLivetv() {
    iframe_livetv_.style.display = "block";
}

function enterMoretvItem(item) {
    iframe_moretv_.style.display = "block";
    iframe_moretv_.contentWindow.postMessage(item, "*");
}

function setMoretvVideoAspectRatio(ratio) {
    moretv_video_.style.objectFit = ratio == "full" ? "fill" : "contain";
}

function quitMoretvPlaying(reason) {
    moretv_video_.pause();
    moretv_video_.style.display = "none";
    jContentShellJBridge.onHideMoretvVideo(reason == "stop" ? "end" : reason);
}

function casetedVideoParseErrorCallback() {
    quitMoretvPlaying("error");
}
