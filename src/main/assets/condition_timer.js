// Runs callback once condition() holds, checking every interval_ms.
function ConditionTimer(condition, callback, interval_ms) {
    var timer = setInterval(function() {
        if (condition()) {
            clearInterval(timer);
            callback();
        }
    }, interval_ms || 100);
}
