// Page errors go to the log with the console's own output.
window.onerror = function(message, source, line) {
    console.error(message + " (" + source + ":" + line + ")");
};
