/*
 * Fragment proxy that hosts a BrowserPage and reports its open and stay timings. onCreate resolves
 * url and openType from the arguments, then onCreateView inflates the container and attaches a
 * page, reusing a cached pre-rendered page for task-page URLs when one is ready or loading.
 * Lifecycle and tab callbacks are forwarded to the page, PageStayTracker records open, finish and
 * stay times, and onDestroy either hands the page back to PreRenderManager or destroys it. Two
 * static fields are shared by every instance: a first-task-page flag and a count of resumed task
 * pages.
 */
package com.tt.ug.luckycat.game;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.ug.luckycat_pangle_sdk.R;
import com.bytedance.ug.sdk.luckycat.api.base.FragmentProxy;
import com.bytedance.ug.sdk.luckycat.api.view.ITaskTabFragment;
import com.bytedance.ug.sdk.luckycat.utils.Logger;
import com.bytedance.ug.sdk.luckycat.utils.UriUtils;
import com.bytedance.ug.sdk.luckycat.utils.UrlUtils;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class LuckyCatSession extends FragmentProxy implements PageHost, ITaskTabFragment {
  private static final String TAG = "LuckyCatBrowserFragment";

  protected String url;

  /**
   * Read in initUrl, so it must be set before onCreate runs to get TAB_CLICK as the load reason.
   */
  protected boolean fromTabClick = false;

  private final PageStayTracker pageTimer = new PageStayTracker();

  /**
   * Process-wide: turns false after the first http task-page URL has had is_first_page_task=1
   * appended.
   */
  private static boolean firstTaskPage = true;
  /**
   * Incremented on resume and decremented on pause for task-page URLs, so it counts the task-page
   * sessions currently resumed across all instances; two resumed sessions give 2.
   */
  private static int taskPageCount = 0;

  /**
   * Null until onCreateView attaches a page; most callbacks check for null before forwarding.
   */
  @Nullable private BrowserPage page;
  private ViewGroup rootView;
  private LoadReason openType;


  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initUrl();
  }

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Logger.d(TAG,"onCreateView");
    rootView = (ViewGroup) inflater.inflate(R.layout.luckycat_browser_fragment, container, false);
    attachPage(rootView, openType);

    return rootView;
  }

  private void attachPage(ViewGroup rootView, LoadReason openType) {
    // An empty url skips the task-page test and always gets a fresh page.
    boolean isTaskPageUrl = !url.isEmpty() && UrlUtils.isTaskPageUrl(url);
    if (isTaskPageUrl) {
      // 任务页使用类型 2 的缓存
      BrowserPage cachePage = PreRenderManager.INSTANCE.obtainCache(2);
      if (cachePage != null
          && (cachePage.getStatus() == PageLoadStatus.STATUS_PAGE_READY ||
          cachePage.getStatus() == PageLoadStatus.STATUS_PAGE_LOADING)) {
        Logger.d(TAG, "using cache page" );
        this.page = cachePage;
        // A cached page is already ready or loading, so runPendingTasks is not called on it and
        // the tracker is told the page was attached rather than created.
        pageTimer.setPageAttached(true);
      } else {
        Logger.d(TAG, "no caching page, create new one" );
        this.page = new BrowserPage(url);
        page.runPendingTasks(openType);
        pageTimer.setPageAttached(false);
      }
    } else {
      Logger.d(TAG, "no caching page, create new one" );
      this.page = new BrowserPage(url);
      page.runPendingTasks(openType);
      pageTimer.setPageAttached(false);
    }

    pageTimer.reportOpenPageStart(this.page.getPageStats().toJson());

    long startAttachTime = SystemClock.elapsedRealtime();
    page.attach(this);
    long attachDuration = SystemClock.elapsedRealtime() - startAttachTime;
    Logger.d(TAG, "attach cost " + attachDuration);

    pageTimer.setOpenTime(System.currentTimeMillis());
    // When the page is already ready with a positive fcp, the finish time is known now; otherwise
    // onPageReady supplies it once the page reports it.
    if (page.getStatus() == PageLoadStatus.STATUS_PAGE_READY) {
      long fcp = page.getFcp();
      if (fcp > 0) {
        pageTimer.setFinishTime(fcp);
      }
    }

    pageTimer.reportOpenPageFinish(page.getPageStats().toJson());
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    Logger.d(TAG,"onActivityCreated");
  }


  @Override
  public void onRequestPermissionsResult(
      int requestCode, @NonNull String[] permissions,
      @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    LuckyCatConfigManager.getInstance().onRequestAllPermissionsResult(this, permissions, grantResults,
        true);
  }

  @Override
  public ViewGroup getContainerView() {
    return rootView;
  }

  @Override
  public Bundle getPageArguments() {
    // These are the fragment arguments, not savedInstanceState.
    return getArguments();
  }

  @Override
  public void reloadPage() {
    if (page != null) {
      page.loadIfReady();
    }
  }

  @Override
  public void onPageReady(long fcpTime) {
    if (page == null) {
      return;
    }
    pageTimer.setFinishTime(fcpTime);
    pageTimer.reportOpenPageFinish(page.getPageStats().toJson());
  }

  @Override
  public void resume() {

  }

  @Override
  public boolean isPlaying() {
    return false;
  }

  @Override
  public void onResume() {
    super.onResume();
    if (page != null) {
      page.resume();
    }
    if (UrlUtils.isTaskPageUrl(url)) {
      taskPageCount++;
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    if (page != null) {
      page.pause();
    }
    if (UrlUtils.isTaskPageUrl(url)) {
      taskPageCount--;
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    if (page != null) {
      page.onStop();
      // Stay duration is reported on every stop while a page exists, as in reportStayDuration.
      pageTimer.reportStayDuration(page.getPageStats().toJson());
    }
  }

  @Override
  public void onTabVisible() {
    if (page != null) {
      page.onPageVisible();
    }
  }

  @Override
  public void onTabInvisible() {
    if (page != null) {
      page.onPageHidden();
    }
  }

  @Override
  public void onTabRefresh() {
    // PageHost's reloadPage() is what loads the page again.
    reloadPage();
  }


  @Override
  public void onStart() {
    super.onStart();
    if (page != null) {
      page.onStart();
    }
    pageTimer.startStayTimer();
    pageTimer.reportOpenPageFinish(page.getPageStats().toJson());
  }

  @Override
  public void reportStayDuration() {
    if (page != null) {
      pageTimer.reportStayDuration(page.getPageStats().toJson());
    }
  }

  @NotNull
  @Override
  public String getUrl() {
    return url;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (page == null) {
      return;
    }
    // Task pages go back to cache type 2, the same type attachPage obtains from; other pages use
    // -1.
    int type = -1;
    if (UrlUtils.isTaskPageUrl(url)) {
      type = 2;
    }
    if (page.getStatus() != PageLoadStatus.STATUS_GONE) { // 没有主动销毁可以重用
      // A page the cache accepts is only detached so a later session can reuse it; a refused page
      // is destroyed.
      if (PreRenderManager.INSTANCE.recycleCache(type, page)) {
        page.detach();
      } else {
        page.destroy();
      }
    } else {
      page.destroy();
    }
  }

  /**
   * A missing argument bundle or a null bundle_url becomes an empty string before rewriting and
   * normalizing. For example, the first http URL in the process that contains page/task gets
   * is_first_page_task=1 appended and firstTaskPage turns false, so later sessions keep their URL
   * unchanged.
   */
  private void initUrl() {
    String previousUrl = "";
    Bundle args = getArguments();
    if (args != null) {
      previousUrl = args.getString("bundle_url");
      if (previousUrl == null) {
        previousUrl = "";
      }
    }
    String newUrl = RewardParser.rewriteToPolarisUrl(previousUrl);
    String url = RewardParser.normalizeQuery(newUrl);

    if (UriUtils.isHttpUrl(url) && url.contains("page/task") && firstTaskPage) {
      Map<String, String> params = new HashMap<>();
      params.put("is_first_page_task", "1");
      this.url = UrlUtils.appendParams(url, params);
      firstTaskPage = false;
    } else {
      this.url = url;
    }
    // Fixes the load reason once here; attachPage passes it to runPendingTasks for newly created
    // pages.
    this.openType = fromTabClick ? LoadReason.TAB_CLICK : LoadReason.NEW_PAGE;
  }

  public static int getTaskPageCount() {
    return taskPageCount;
  }

  /**
   * Without a page the back press is not consumed.
   */
  @Override
  public boolean interceptBackPress() {
    if (page == null) {
      return false;
    }
    return page.onBackPressIntercept();
  }

  public Activity getActivity2() {
    return getActivity();
  }
}
