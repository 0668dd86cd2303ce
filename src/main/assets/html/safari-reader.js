// Finds the readable article of a page: the element whose paragraphs hold the most text.
var ReaderArticleFinder = {
    minTextLength: 200,
    textLength: function (el) {
        var n = 0, ps = el.getElementsByTagName('p');
        for (var i = 0; i < ps.length; i++) n += (ps[i].textContent || '').trim().length;
        return n;
    },
    findArticle: function (doc) {
        doc = doc || document;
        var best = null, bestLen = 0, all = doc.body ? doc.body.getElementsByTagName('*') : [];
        for (var i = 0; i < all.length; i++) {
            var el = all[i], tag = el.tagName;
            if (tag !== 'ARTICLE' && tag !== 'DIV' && tag !== 'SECTION' && tag !== 'MAIN') continue;
            var len = 0, kids = el.children;
            for (var j = 0; j < kids.length; j++) {
                if (kids[j].tagName === 'P') len += (kids[j].textContent || '').trim().length;
            }
            if (len > bestLen) { best = el; bestLen = len; }
        }
        return bestLen >= this.minTextLength ? best : null;
    },
    articleHtml: function (doc) {
        var el = this.findArticle(doc);
        if (!el) return '';
        var copy = el.cloneNode(true), drop = copy.querySelectorAll('script,style,iframe,form,nav,aside');
        for (var i = 0; i < drop.length; i++) drop[i].parentNode.removeChild(drop[i]);
        return copy.innerHTML;
    },
    previewText: function (doc) {
        var el = this.findArticle(doc);
        return el ? (el.textContent || '').trim().substring(0, 140) : '';
    }
};
