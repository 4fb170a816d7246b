/*
 * Holds three data sources seeded with false, false and an empty string. SortSubscriberController
 * subscribes to sortSubject.
 */
package app.quote4;

import subject.DataSource;

public final class QuoteStates {
   public final DataSource sortSubject;
   public final DataSource statusSubject;
   public final DataSource codeSubject;

   public QuoteStates() {
      this.sortSubject = DataSource.create(Boolean.FALSE);
      this.statusSubject = DataSource.create(Boolean.FALSE);
      this.codeSubject = DataSource.create("");
   }
}
