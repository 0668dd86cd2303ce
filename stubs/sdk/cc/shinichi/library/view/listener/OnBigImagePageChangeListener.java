// Stand-in for the BigImageViewer image preview (cc.shinichi.library), which no registry serves here:
// hears the preview pager's page changes.
package cc.shinichi.library.view.listener;

public interface OnBigImagePageChangeListener {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);
}
