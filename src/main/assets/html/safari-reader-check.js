// Reader mode check: isReaderMode() tells the app whether the page has an article,
// goToReadMode() hands the app the title and the article HTML.
if (typeof ReaderArticleFinder === 'undefined') {
    var ReaderArticleFinder = {
        findArticle: function (doc) {
            doc = doc || document;
            var best = null, bestLen = 0, all = doc.body ? doc.body.getElementsByTagName('*') : [];
            for (var i = 0; i < all.length; i++) {
                var el = all[i], len = 0, kids = el.children;
                for (var j = 0; j < kids.length; j++) {
                    if (kids[j].tagName === 'P') len += (kids[j].textContent || '').trim().length;
                }
                if (len > bestLen) { best = el; bestLen = len; }
            }
            return bestLen >= 200 ? best : null;
        },
        articleHtml: function (doc) { var el = this.findArticle(doc); return el ? el.innerHTML : ''; },
        previewText: function (doc) {
            var el = this.findArticle(doc);
            return el ? (el.textContent || '').trim().substring(0, 140) : '';
        }
    };
}
function isReaderMode() {
    var available = ReaderArticleFinder.findArticle(document) !== null;
    if (window.android && window.android.isAvailable) {
        window.android.isAvailable(available ? 'true' : 'false', ReaderArticleFinder.previewText(document));
    }
    return available;
}
function goToReadMode() {
    var html = ReaderArticleFinder.articleHtml(document);
    if (window.android && window.android.backAndGotoReaderMode) {
        window.android.backAndGotoReaderMode(document.title, html);
    }
    return html;
}
