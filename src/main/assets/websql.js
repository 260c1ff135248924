// The pages visited, kept in the page's Web SQL database.
var web_history_db_ = window.openDatabase ? openDatabase("web_history", "1.0", "web history", 1024 * 1024) : null;
if (web_history_db_) {
    web_history_db_.transaction(function(tx) {
        tx.executeSql("CREATE TABLE IF NOT EXISTS history (title TEXT, url TEXT, time INTEGER)");
    });
}

function insertIntoWebHistory(title, url) {
    if (!web_history_db_) return;
    web_history_db_.transaction(function(tx) {
        tx.executeSql("INSERT INTO history (title, url, time) VALUES (?, ?, ?)", [title, url, Date.now()]);
    });
}
