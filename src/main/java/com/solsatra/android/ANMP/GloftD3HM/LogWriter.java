/*
 * Writer that collects characters in a buffer and sends each completed line to the verbose log
 * under the GLSurfaceView tag.
 */
package com.solsatra.android.ANMP.GloftD3HM;

import android.util.Log;

import java.io.Writer;

final class LogWriter extends Writer {
      private StringBuilder buffer;

      LogWriter() {
          
          buffer = new StringBuilder();
      }

      @Override
      public void close() {
          flushBuffer();
      }

      @Override
      public void flush() {
          flushBuffer();
      }

      @Override
      public void write(char[] charArray, int offset, int count) {
          
          // Newlines are never stored; each one logs the text before it, so "a\nb" logs "a" and
          // keeps "b" until the next newline, flush or close.
          for(int i = 0; i < count; i++) {
              
              char c = charArray[offset + i];
              
              if(c == '\n') {
                  flushBuffer();
              } else {
                  buffer.append(c);
              }
          }
      }

      private void flushBuffer() {
          
          // Empty lines, such as those in "\n\n", produce no log entry.
          if (buffer.length() > 0) {
              Log.v("GLSurfaceView", buffer.toString());
              buffer.delete(0, buffer.length());
          }
      }
}
