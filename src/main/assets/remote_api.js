// What the TV side tells the page: AppContextReciever hands each event to the listener the
// page set under its name (AppContextReciever.listeners.onPhoneMessage = function(msg) {...}).
var AppContextReciever = { listeners: {} };
["onIframeUrlChange", "onPhoneMessage", "onDownloadProgress", "onNetworkTypeReport"].forEach(function(name) {
    AppContextReciever[name] = function() {
        var listener = AppContextReciever.listeners[name];
        if (listener) listener.apply(null, arguments);
    };
});
