/*
 * Wraps another FileSelector so that only the files its FileFilter accepts are listed, while the
 * root stays the delegate's. Each iterator looks one file ahead: hasNext pulls from the delegate
 * until a file passes and parks it in next, and next hands that file over and clears the slot.
 */
package com.zallador.platform.app.build.bnd.seletors;

import com.zallador.platform.app.build.bnd.FileSelector;

import java.io.File;
import java.io.FileFilter;
import java.util.Iterator;

/**
 * Filters the files listed by a {@link FileSelector}
 * 
 */
public class FilteredFileSelector implements FileSelector {

  private final FileSelector delegate;
  private final FileFilter filter;

  public FilteredFileSelector(FileSelector delegate, FileFilter filter) {
    this.delegate = delegate;
    this.filter = filter;
  }

  @Override
  public Iterator<File> iterator() {
    return new Iterator<File>(){
      private final Iterator<File> unfiltered = delegate.iterator();
      private File next=null;

      @Override
      public boolean hasNext() {
        // A file parked by an earlier call is kept, so calling hasNext repeatedly consumes nothing
        // from the delegate.
        if(next!=null){
          return true;
        }
        while(unfiltered.hasNext()){
          next=unfiltered.next();
          if(filter.accept(next)){
            return true;
          }
        }
        // After the loop, next still holds the last rejected file, so it is cleared here to keep a
        // later hasNext from reporting it.
        next=null;
        return false;
      }

      @Override
      public File next() {
        if(!hasNext()){
          throw new IllegalStateException();
        }
        File handoff=next;
        next=null;
        return handoff;
      }

      @Override
      public void remove() {
        unfiltered.remove();
      }
      
    };
  }

  @Override
  public File getRoot() {
    return delegate.getRoot();
  }

}
