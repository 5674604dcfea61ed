/*
 * Receives the shelf book list and decides how the update check continues.
 */
package com.bj.soft.hreader.setting;

import android.widget.Toast;

import com.bj.soft.hreader.app.BookListListener;
import com.bj.soft.hreader.app.CheckUpParser;
import com.bj.soft.hreader.download.DownloadUtils;

import java.util.ArrayList;

final class ShelfCheckCallback
  implements BookListListener
{
  private HReaderSettingAct currentAct;
  
  ShelfCheckCallback(HReaderSettingAct settingAct)
  {
    this.currentAct = settingAct;
  }
  
  @Override
  public final void onBooksLoaded(ArrayList books)
  {
    // A null or empty list ends the check here, hiding the progress dialog and reporting an empty
    // shelf; otherwise UpdateDoneCallback hides the dialog once the book check finishes.
    if ((books != null) && (books.size() > 0))
    {
      DownloadUtils.log("devTest", "checkBookUpdate----------");
      CheckUpParser.checkBookUpdate(this.currentAct, books, new UpdateDoneCallback(this.currentAct));
      return;
    }
    this.currentAct.hideProgressDialog();
    Toast.makeText(this.currentAct, "书架没有图书,请添加书籍阅读吧", Toast.LENGTH_LONG).show();
  }
}
