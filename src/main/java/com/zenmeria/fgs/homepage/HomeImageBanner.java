/*
 * Image carousel of SightSpotData items built on the flyco indicator banner. For each position the
 * base class asks for, it inflates a fresh page and hands the item's image URL to the Fresco
 * presenter.
 */
package com.zenmeria.fgs.homepage;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import com.zenmeria.fgs.R;
import com.zenmeria.fgs.fresco.FrescoImagePresenter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.flyco.banner.widget.Banner.BaseIndicaorBanner;

public class HomeImageBanner extends BaseIndicaorBanner<SightSpotData, HomeImageBanner> {
  public HomeImageBanner(Context context) {
    this(context, null, 0);
  }

  public HomeImageBanner(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * Both shorter constructors chain here. Hiding the bar on the last page and hiding the indicator
   * applies to every construction path.
   */
  public HomeImageBanner(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    setBarShowWhenLast(false);
    setIndicatorShow(false);
  }

  @Override
  public View onCreateItemView(int position) {
    // A new view is inflated for each position. The item comes from the base class's list field.
    View inflate = View.inflate(context, R.layout.home_banner, null);
    SimpleDraweeView imageView = inflate.findViewById(R.id.image_view);

    SightSpotData model = list.get(position);
    if (model != null) {
      // A null model or a null URL leaves the image view unset. Any exception from parsing or
      // loading is only printed, and the inflated page is still returned.
      try {
        if (model.getImageUrl() != null) {
          Uri uri = Uri.parse(model.getImageUrl());
          new FrescoImagePresenter().onPresentImage(imageView, uri);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return inflate;
  }

}
