/*
 * Runnable walkthrough of the library. It builds the context from FeadBeanConfig and saves a book,
 * then its two chapters, in separate transactions that commit. It then prints each class's pending
 * changes and their count for the book's category, releases them and prints the count again.
 * Unlike the tests, every write here is committed to the database.
 */
package com.common.draft.example;

import com.common.draft.FeadData;
import com.common.draft.config.FeadBeanConfig;
import com.common.draft.model.FeadCategory;
import com.common.draft.model.FeadPrimaryValue;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * A caller's part: builds its Spring context from the library's configuration (settings in
 * config.properties), saves a book with two chapters, lists and counts the pending changes, releases them.
 */
public class Example {
    public static void main(String[] args) {
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(FeadBeanConfig.class)) {
            FeadData feadData = context.getBean(FeadData.class);
            TransactionTemplate tx = new TransactionTemplate(context.getBean(PlatformTransactionManager.class));

            Book book = new Book();
            book.setTitle("Draft book");
            // The book is saved and committed in its own transaction first, so its generated id
            // exists before the chapters take it as bookId.
            tx.executeWithoutResult(status -> feadData.update(book));
            tx.executeWithoutResult(status -> {
                for (int i = 1; i <= 2; i++) {
                    Chapter chapter = new Chapter();
                    chapter.setBookId(book.getId());
                    chapter.setTitle("Chapter " + i);
                    feadData.update(chapter);
                    System.out.println("saved chapter " + chapter.getId() + " of book " + book.getId());
                }
            });
            System.out.println("saved book " + book.getId());

            // Built from the book's categoryType and id, the same pair that the book and its
            // chapters report, so the queries below cover all three rows.
            FeadCategory category = new FeadCategory(book.categoryType(), book.getId());
            tx.executeWithoutResult(status -> {
                printChanges(feadData, category, Book.class);
                printChanges(feadData, category, Chapter.class);
                System.out.println("pending changes: " + feadData.feadRecordCount(category));
                // The release runs in the same transaction as the listing, so the printed changes
                // and count describe the rows being released.
                feadData.releaseSuccess(category);
            });
            // This read runs in a new transaction, after the release has committed.
            tx.executeWithoutResult(status -> System.out.println("pending changes after release: " + feadData.feadRecordCount(category)));
        }
    }

    private static void printChanges(FeadData feadData, FeadCategory category, Class<?> zClass) {
        // Lists each pending change of the class in the category, with its key value and change
        // type.
        for (FeadPrimaryValue change : feadData.queryModifyIds(zClass, category)) {
            System.out.println(zClass.getSimpleName() + " " + change.getKeyValue() + " curdType " + change.getCurdType());
        }
    }
}
