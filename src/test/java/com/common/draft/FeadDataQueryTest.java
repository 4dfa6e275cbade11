/*
 * Checks queries built from FeadConditionDo. These cover AND and OR units, order by, group by,
 * paging, and each comparator turned into a criteria restriction. The tests also check the publish
 * status that queries fill from pending logs, querySingle with no units, the DAO's HQL count and
 * greatest or least id, and the junctions that FeadComparator.parseDraftParams builds. Most
 * conditions require the run title so that rows from other tests do not match.
 */
package com.common.draft;

import com.common.draft.dao.FeadDao;
import com.common.draft.example.Book;
import com.common.draft.example.Chapter;
import com.common.draft.model.Comparator;
import com.common.draft.model.FeadConditionDo;
import com.common.draft.model.FeadConditionUnitDo;
import com.common.draft.model.FeadPageDo;
import com.common.draft.model.FeadSort;
import com.common.draft.model.ddo.FeadHistoryDdo;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Junction;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

/**
 * Jobs 3, 4 and the DAO's part of job 12: queries, publish status, and conditions outside a query.
 */
public class FeadDataQueryTest extends FeadTestBase {

    /**
     * Limits a query to books whose title equals this run's title.
     */
    private FeadConditionDo ofRun() {
        return new FeadConditionDo(Book.class).addAnd(Comparator.EQ, "title", run);
    }

    private static List<Integer> pages(List<Book> books) {
        return books.stream().map(Book::getPages).collect(Collectors.toList());
    }

    @Test
    public void queryWithAndOrUnitsOrderAndGroup() {
        inTx(() -> {
            newBook(1);
            Book two = newBook(2);
            newBook(3);
            // All AND units must hold, plus at least one OR unit: pages 1 or pages at least 3
            // keeps books 1 and 3, which DESC orders as [3, 1].
            FeadConditionDo condition = ofRun().addOr(Comparator.EQ, "pages", 1).addOr(Comparator.GE, "pages", 3);
            condition.getOrderBy().put("pages", FeadSort.DESC);
            assertEquals(Arrays.asList(3, 1), pages(feadData.query(condition)));
            assertEquals(2, feadData.count(condition));
            // querySingle returns the one matching book, equal to two; with no match, it returns
            // null two lines down.
            assertEquals(two, feadData.querySingle(ofRun().addAnd(Comparator.EQ, "pages", 2)));
            assertEquals(two, feadData.queryById(two.getId(), Book.class));
            assertNull(feadData.querySingle(ofRun().addAnd(Comparator.EQ, "pages", 4)));
            FeadConditionDo grouped = ofRun();
            // Grouping by title collapses the three run books into one row.
            grouped.getGroupBy().add("title");
            assertEquals(1, feadData.query(grouped).size());
        });
    }

    @Test
    public void everyComparatorRestrictsTheQuery() {
        inTx(() -> {
            Book one = newBook(1);
            newBook(2);
            // Changes the managed book one in place: it adds a keyword and changes the title to
            // run-x, and the queries below are expected to see both.
            one.getKeywords().add("k");
            one.setTitle(run + "-x");
            // Each case holds a comparator, a pages operand and the expected pages in ascending
            // order; LIKE run% limits the rows to the two run books, and IN takes either a List or
            // an Integer array.
            Object[][] cases = {
                {Comparator.EQ, 2, Arrays.asList(2)}, {Comparator.NE, 2, Arrays.asList(1)},
                {Comparator.GT, 1, Arrays.asList(2)}, {Comparator.GE, 1, Arrays.asList(1, 2)},
                {Comparator.LT, 2, Arrays.asList(1)}, {Comparator.LE, 2, Arrays.asList(1, 2)},
                {Comparator.IN, Arrays.asList(2, 5), Arrays.asList(2)}, {Comparator.IN, new Integer[]{1}, Arrays.asList(1)},
            };
            for (Object[] unit : cases) {
                FeadConditionDo condition = new FeadConditionDo(Book.class).addAnd(Comparator.LIKE, "title", run + "%")
                        .addAnd((Comparator) unit[0], "pages", unit[1]);
                condition.getOrderBy().put("pages", FeadSort.ASC);
                assertEquals(unit[0].toString(), unit[2], pages(feadData.query(condition)));
            }
            // A String operand for GT on the integer pages property is rejected with
            // IllegalArgumentException.
            assertThrows(IllegalArgumentException.class, () -> feadData.query(ofRun().addAnd(Comparator.GT, "pages", "1")));
            FeadConditionDo like = new FeadConditionDo(Book.class).addAnd(Comparator.LIKE, "title", run.toUpperCase() + "-%");
            // The upper-cased pattern is still expected to match book one's changed title, and
            // only that book.
            assertEquals(Arrays.asList(1), pages(feadData.query(like)));
            FeadConditionDo isNull = new FeadConditionDo(Book.class).addAnd(Comparator.IS_NULL, "title", null);
            isNull.addAnd(Comparator.IS_NOT_NULL, "id", null).addAnd(Comparator.IN, "id", Arrays.asList(one.getId()));
            // All units must hold, and title IS NULL fails for every run book, so the result is
            // empty even though the id units match book one.
            assertEquals(0, feadData.query(isNull).size());
            // IS_NOT_EMPTY and IS_EMPTY test the keywords collection, so only book one has a
            // keyword.
            assertEquals(Arrays.asList(1), pages(feadData.query(new FeadConditionDo(Book.class)
                    .addAnd(Comparator.LIKE, "title", run + "%").addAnd(Comparator.IS_NOT_EMPTY, "keywords", null))));
            assertEquals(Arrays.asList(2), pages(feadData.query(new FeadConditionDo(Book.class)
                    .addAnd(Comparator.LIKE, "title", run + "%").addAnd(Comparator.IS_EMPTY, "keywords", null))));
        });
    }

    @Test
    public void pagedQueryTakesPageIndexThenSize() {
        inTx(() -> {
            newBook(1);
            newBook(2);
            newBook(3);
            FeadConditionDo condition = ofRun();
            condition.getOrderBy().put("pages", FeadSort.ASC);
            // The arguments are page index then size: page 1 of size 2 returns pages 1 and 2 with
            // a total of 3, and page 2 returns only 3.
            FeadPageDo<Book> first = feadData.query(condition, 1, 2);
            assertEquals(Arrays.asList(1, 2), pages(first.getData()));
            assertEquals(3, first.getTotalCount());
            assertEquals(Arrays.asList(3), pages(feadData.<Book>query(condition, 2, 2).getData()));
        });
    }

    @Test
    public void publishStatusIsZeroForPendingDraftRows() {
        inTx(() -> {
            Book book = publishedBook();
            Chapter released = newChapter(book);
            // Releasing chapters drops the released chapter's ADD log, while the chapter created
            // next keeps a pending log.
            feadData.releaseSuccess(category(book), Chapter.class);
            Chapter pending = newChapter(book);
            // Clearing the session reloads the chapters, so publishStatus is not carried over from
            // earlier instances.
            flushAndClear();
            FeadConditionDo condition = new FeadConditionDo(Chapter.class).addAnd(Comparator.EQ, "bookId", book.getId());
            condition.getOrderBy().put("id", FeadSort.ASC);
            List<Chapter> plain = feadData.query(condition);
            // A plain query leaves publishStatus at -1 on every row.
            assertEquals(Arrays.asList(-1, -1), plain.stream().map(Chapter::getPublishStatus).collect(Collectors.toList()));
            List<Chapter> chapters = feadData.queryWithDataPublishStatus(true, condition);
            assertEquals(Arrays.asList(released.getId(), pending.getId()), chapters.stream().map(Chapter::getId).collect(Collectors.toList()));
            // queryWithDataPublishStatus sets 1 for a chapter with no pending log and 0 for one
            // still logged.
            assertEquals(Arrays.asList(1, 0), chapters.stream().map(Chapter::getPublishStatus).collect(Collectors.toList()));
            flushAndClear();
            // The paged query also fills the status, unlike the plain list query above.
            List<Chapter> page = feadData.<Chapter>query(condition, 1, 10).getData();
            assertEquals(Arrays.asList(1, 0), page.stream().map(Chapter::getPublishStatus).collect(Collectors.toList()));
            Chapter other = newChapter(publishedBook());
            FeadConditionDo twoBooks = new FeadConditionDo(Chapter.class).addAnd(Comparator.IN, "id", Arrays.asList(released.getId(), other.getId()));
            twoBooks.getOrderBy().put("id", FeadSort.ASC);
            List<Chapter> mixed = feadData.queryWithDataPublishStatus(true, twoBooks);
            // The rows come from two books, and each row gets the status of its own category: 1
            // for the released chapter and 0 for the new one.
            assertEquals(Arrays.asList(1, 0), mixed.stream().map(Chapter::getPublishStatus).collect(Collectors.toList()));
        });
    }

    @Test
    public void querySingleWithoutUnitsReturnsTheOnlyRow() {
        inTx(() -> {
            // Clears all history rows through an IS_NOT_NULL unit, since a delete with no units is
            // refused, so the row saved next is the only one.
            feadData.delete(new FeadConditionDo(FeadHistoryDdo.class).addAnd(Comparator.IS_NOT_NULL, "draftId", null));
            FeadHistoryDdo history = new FeadHistoryDdo();
            history.setDraftId(7);
            feadData.update(history);
            // Unlike delete, querySingle accepts a condition with no units and returns the only
            // row.
            assertEquals(history, feadData.querySingle(new FeadConditionDo(FeadHistoryDdo.class)));
        });
    }

    @Test
    public void daoCountsByHqlAndFindsGreatestAndLeastId() {
        FeadDao dao = context.getBean(FeadDao.class);
        inTx(() -> {
            Book one = newBook(1);
            Book two = newBook(2);
            Book three = newBook(3);
            FeadConditionDo condition = ofRun().addAnd(Comparator.IN, "pages", Arrays.asList(1, 2));
            // The HQL count with IN on pages 1 and 2 matches two books.
            assertEquals(2, dao.getCountByHql(condition));
            assertEquals(2, dao.getCountByHql(ofRun().addAnd(Comparator.GE, "pages", 2).addAnd(Comparator.LE, "pages", 3)));
            // Matching needs id equal to one's id or title LIKE run, where LIKE without a wildcard
            // matches the exact title, and also pages below 3, so books 1 and 2 match.
            assertEquals(2, dao.getCountByHql(new FeadConditionDo(Book.class).addOr(Comparator.EQ, "id", one.getId())
                    .addOr(Comparator.LIKE, "title", run).addAnd(Comparator.LT, "pages", 3)));
            // The greatest id is two's and the least is one's, so ids grow in creation order here.
            assertEquals(two.getId(), dao.getGreatest(condition));
            assertEquals(one.getId(), dao.getLeast(condition));
            assertEquals(three.getId(), dao.getGreatest(ofRun()));
            FeadConditionDo none = ofRun().addAnd(Comparator.GT, "pages", 3);
            // With no matching row, both return 0 instead of null.
            assertEquals(0, dao.getGreatest(none));
            assertEquals(0, dao.getLeast(none));
        });
    }

    @Test
    public void parseDraftParamsBuildsCriterionJunction() {
        inTx(() -> {
            Book one = newBook(1);
            Book two = newBook(2);
            newBook(3);
            // Passing null creates a new junction, AND when the flag is true; passing that
            // junction back adds the next unit to it.
            Junction and = FeadComparator.parseDraftParams(new FeadConditionUnitDo(Comparator.IN, "id", new Long[]{one.getId(), two.getId()}), true, null);
            FeadComparator.parseDraftParams(new FeadConditionUnitDo(Comparator.LIKE, "title", run), true, and);
            assertEquals(Arrays.asList(1, 2), pages(criteria(and)));
            // A false flag builds an OR junction: pages 1 or pages above 2, combined with title
            // equal to run, gives books 1 and 3.
            Junction or = FeadComparator.parseDraftParams(new FeadConditionUnitDo(Comparator.EQ, "pages", 1), false, null);
            FeadComparator.parseDraftParams(new FeadConditionUnitDo(Comparator.GT, "pages", 2), false, or);
            assertEquals(Arrays.asList(1, 3), pages(criteria(Restrictions.and(or, Restrictions.eq("title", run)))));
            // A primitive int array works as the IN operand, as does the Long array above.
            Junction primitive = FeadComparator.parseDraftParams(new FeadConditionUnitDo(Comparator.IN, "pages", new int[]{2, 3}), true, null);
            assertEquals(Arrays.asList(2, 3), pages(criteria(Restrictions.and(primitive, Restrictions.eq("title", run)))));
            // A scalar IN operand is rejected here with IllegalArgumentException, while
            // compareValue throws ClassCastException for the same case.
            assertThrows(IllegalArgumentException.class,
                    () -> FeadComparator.parseDraftParams(new FeadConditionUnitDo(Comparator.IN, "pages", 2), true, null));
        });
    }

    /**
     * Uses the deprecated Hibernate Criteria API; list() returns a raw List, hence the unchecked
     * suppression.
     */
    @SuppressWarnings({"deprecation", "unchecked"})
    private static List<Book> criteria(Criterion criterion) {
        // Runs the criterion against Book and orders the result by pages ascending, so the
        // expected lists can be compared in order.
        return feadData.getSession().createCriteria(Book.class).add(criterion).addOrder(Order.asc("pages")).list();
    }
}
