// Fills all_pages with the catalogue's small page images while the full page loads.
function createSmallPage(pages, dir) {
  var box = document.getElementById("all_pages");
  box.innerHTML = "";
  for (var i = 1; i <= pages; i++) {
    var img = document.createElement("img");
    img.src = "file://" + dir + "/small/" + i + ".jpg";
    img.setAttribute("onclick", "Android.goToPage(" + i + ")");
    box.appendChild(img);
  }
}
