// The album viewer page. Parameters: Path, the album JSON's path hex-encoded byte by byte (as
// AlbumViewerActivity writes it), and PgId, the page to open (1 = the cover). The JSON's "Images"
// values are page files relative to the album folder. With SPREADS, the cover and the back cover
// show alone and the pages between them in pairs, as in the printed album.
function param(name) {
  var match = new RegExp('[?&]' + name + '=([^&]*)').exec(location.search);
  return match ? match[1] : '';
}

function fromHex(hex) {
  var text = '';
  for (var i = 0; i + 1 < hex.length; i += 2) text += '%' + hex.substr(i, 2);
  return decodeURIComponent(text);
}

var jsonPath = fromHex(param('Path'));
var folder = jsonPath.substring(0, jsonPath.lastIndexOf('/') + 1);
var views = [];
var current = 0;

function show() {
  var box = document.getElementById('pages');
  box.innerHTML = '';
  views[current].forEach(function (page) {
    var img = document.createElement('img');
    img.style.width = (100 / views[current].length) + '%';
    if (page.indexOf('_BLANK_PAGE') < 0) img.src = encodeURI('file://' + folder + page);
    else img.className = 'blank';
    box.appendChild(img);
  });
  document.getElementById('count').textContent = (current + 1) + ' / ' + views.length;
}

function go(step) {
  current = Math.min(Math.max(current + step, 0), views.length - 1);
  show();
}

var request = new XMLHttpRequest();
request.onload = function () {
  var images = JSON.parse(request.responseText).Images;
  var pages = Object.keys(images).map(function (key) { return images[key]; });
  var startPage = Math.max(parseInt(param('PgId'), 10) || 1, 1) - 1;
  for (var i = 0; i < pages.length; i++) {
    var pair = SPREADS && i > 0 && i < pages.length - 2;
    if (i <= startPage) current = views.length;
    views.push(pair ? [pages[i], pages[++i]] : [pages[i]]);
  }
  show();
};
request.open('GET', encodeURI('file://' + jsonPath));
request.send();
