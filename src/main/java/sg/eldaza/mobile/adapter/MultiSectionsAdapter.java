/*
 * Merges several list adapters into one list of sections, each made of rows from an optional title
 * adapter followed by rows from a content adapter. Sections keep their insertion order and are
 * matched by a string id in updateOrAddSection and removeSection. getCount, getItem,
 * getItemViewType and getView walk the sections in the same order and use the same rule for when
 * title rows count. That shared rule turns a list position into one section and a local position
 * inside its title or content adapter. Each section's fixed index yields two view types, one for
 * its title rows and one for its content rows.
 */
package sg.eldaza.mobile.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class MultiSectionsAdapter extends BaseAdapter {
    /**
     * Lower bound for getViewTypeCount, so the list reserves at least this many view types however
     * small the guess.
     */
    private static final int VIEW_TYPE_COUNT_DEFAULT = 100;

    private final Context context;
    private final List<Section> sections = new ArrayList<Section>();
    /**
     * Expected number of sections, used only to size getViewTypeCount, since each section takes
     * two view types.
     */
    private int numberOfSectionGuessed;
    /**
     * Next view type index to hand out; it only ever grows, so an index freed by removeSection is
     * not reused and a re-added id gets a new one.
     */
    private int currentViewTypeIndex = 0;

    public MultiSectionsAdapter(Context context, int numberOfSectionGuessed) {
        this.context = context;
        this.numberOfSectionGuessed = numberOfSectionGuessed;
    }

    /**
     * Adds a section at the end under a new index, or replaces the adapters and flag of the
     * section with the same id in place, keeping its position and index. A null or empty content
     * adapter makes the whole call do nothing, so an existing section keeps its former adapters.
     */
    public void updateOrAddSection(String sectionId, Adapter titleAdapter, boolean forceToShowTitle, Adapter sectionAdapter) {
        if (sectionAdapter == null || sectionAdapter.getCount() == 0) {
            return;
        }

        Section foundSection = null;
        for (Section section : sections) {
            if (section.getSectionId().equals(sectionId)) {
                foundSection = section;
                break;
            }
        }
        if (foundSection == null) {
            Section section = new Section(sectionId, currentViewTypeIndex, titleAdapter, forceToShowTitle, sectionAdapter);
            sections.add(section);
            currentViewTypeIndex++;
        } else {
            foundSection.setTitleAdapter(titleAdapter);
            foundSection.setForceToShowTitle(forceToShowTitle);
            foundSection.setContentAdapter(sectionAdapter);
        }
    }

    public void removeSection(String sectionId) {
        for (Section section : sections) {
            if (section.getSectionId().equals(sectionId)) {
                // Removing shifts the later sections up; the break right after it stops the
                // for-each before it steps over the changed list.
                sections.remove(section);
                break;
            }
        }
    }

    /**
     * Title rows count when the content adapter has rows, or when it is null or empty but
     * forceToShowTitle is set; a null title adapter adds nothing. For example, sections with title
     * 1 and content 3, title 1 and content 0 unforced, and title 1 and content 2 give 4 + 0 + 3 =
     * 7.
     */
    @Override
    public int getCount() {
        int totalCount = 0;
        for (Section section : sections) {
            if (section.getContentAdapter() == null || section.getContentAdapter().getCount() == 0) {
                if (section.isForceToShowTitle() && section.getTitleAdapter() != null) {
                    totalCount = totalCount + section.getTitleAdapter().getCount();
                }
            } else {
                if (section.getTitleAdapter() != null) {
                    totalCount = totalCount + section.getTitleAdapter().getCount();
                }
            }

            if (section.getContentAdapter() != null) {
                totalCount = totalCount + section.getContentAdapter().getCount();
            }
        }
        return totalCount;
    }

    @Override
    public Object getItem(int position) {
        // Each section spans its title rows, counted as in getCount(), then its content rows.
        // Title rows return the Section. For example, with a title of 1 and content 3, local
        // position 0 returns the Section and positions 1 to 3 return items 0 to 2.
        for (Section section : sections) {
            int contentCount = section.getContentAdapter() == null ? 0 : section.getContentAdapter().getCount();
            int titleCount = 0;
            if (section.getTitleAdapter() != null && (contentCount > 0 || section.isForceToShowTitle())) {
                titleCount = section.getTitleAdapter().getCount();
            }
            if (position < titleCount) {
                return section;
            }
            position = position - titleCount;
            if (position < contentCount) {
                return section.getContentAdapter().getItem(position);
            }
            position = position - contentCount;
        }
        // A position at or past getCount() matches no section and returns null.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each section owns two view types: even for its title rows, odd for its content rows.
        int totalCount = 0;
        for (Section section : sections) {
            // Worked out with the same rule as getCount, so the positions here line up with the
            // count the list was given.
            int titleCount;
            if (section.getContentAdapter() == null || section.getContentAdapter().getCount() == 0) {
                if (section.isForceToShowTitle() && section.getTitleAdapter() != null) {
                    titleCount = section.getTitleAdapter().getCount();
                } else {
                    titleCount = 0;
                }
            } else {
                if (section.getTitleAdapter() != null) {
                    titleCount = section.getTitleAdapter().getCount();
                } else {
                    titleCount = 0;
                }
            }

            if (position >= totalCount && position <= (totalCount + titleCount - 1)) {
                // For example, a section with index 2 gives its title rows type 4 and its content
                // rows type 5.
                return section.getViewTypeIndex() * 2;
            } else {
                totalCount = totalCount + titleCount;
            }

            int contentCount;
            if (section.getContentAdapter() != null) {
                contentCount = section.getContentAdapter().getCount();
            } else {
                contentCount = 0;
            }

            if (position >= totalCount && position <= (totalCount + contentCount - 1)) {
                return section.getViewTypeIndex() * 2 + 1;
            } else {
                totalCount = totalCount + contentCount;
            }
        }
        // A position at or past getCount() matches no section and yields -1.
        return -1;
    }

    @Override
    public int getViewTypeCount() {
        // The list expects every type from getItemViewType to lie below this count. A guess of 10
        // gives 20, raised to 100; a guess of 60 gives 120.
        int expectedValue = numberOfSectionGuessed * 2;
        return expectedValue >= VIEW_TYPE_COUNT_DEFAULT ? expectedValue : VIEW_TYPE_COUNT_DEFAULT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Walks the sections like getItemViewType and passes the call to the title or content
        // adapter with a local position. With a first section of title 1 and content 3 (rows 0 to
        // 3), row 5 lands in a second section with title 1: totalCount is 4, its title covers row
        // 4, and its content adapter gets position 0.
        int totalCount = 0;
        for (Section section : sections) {
            int titleCount;
            if (section.getContentAdapter() == null || section.getContentAdapter().getCount() == 0) {
                if (section.isForceToShowTitle() && section.getTitleAdapter() != null) {
                    titleCount = section.getTitleAdapter().getCount();
                } else {
                    titleCount = 0;
                }
            } else {
                if (section.getTitleAdapter() != null) {
                    titleCount = section.getTitleAdapter().getCount();
                } else {
                    titleCount = 0;
                }
            }

            if (position >= totalCount && position <= (totalCount + titleCount - 1)) {
                // A positive titleCount means the title adapter is present, so it can be called
                // here.
                return section.getTitleAdapter().getView(position - totalCount, convertView, parent);
            } else {
                totalCount = totalCount + titleCount;
            }

            int contentCount;
            if (section.getContentAdapter() != null) {
                contentCount = section.getContentAdapter().getCount();
            } else {
                contentCount = 0;
            }

            if (position >= totalCount && position <= (totalCount + contentCount - 1)) {
                return section.getContentAdapter().getView(position - totalCount, convertView, parent);
            } else {
                totalCount = totalCount + contentCount;
            }
        }
        // Past the last row, the recycled view is handed back unchanged.
        return convertView;
    }

    /**
     * Drops every section's adapters but keeps the sections, their ids and their view type
     * indexes; getCount then returns 0 until updateOrAddSection sets new adapters.
     */
    public void clear() {
        for (Section section : sections) {
            section.setTitleAdapter(null);
            section.setContentAdapter(null);
        }
    }

    public List<Section> getSections() {
        // Returns the live list rather than a copy, so changes made through it alter what the
        // adapter shows.
        return sections;
    }

    /**
     * One section's id, its view type index, its two adapters and the flag that decides whether
     * the title shows without content.
     */
    public class Section {
        private String sectionId;
        /**
         * Title rows use viewTypeIndex * 2 and content rows viewTypeIndex * 2 + 1.
         */
        private int viewTypeIndex;
        private Adapter titleAdapter;
        /**
         * When true, title rows are shown even if the content adapter is null or empty.
         */
        private boolean forceToShowTitle = false;
        private Adapter contentAdapter;

        public Section(String sectionId, int viewTypeIndex, Adapter titleAdapter, boolean forceToShowTitle, Adapter contentAdapter) {
            this.sectionId = sectionId;
            this.viewTypeIndex = viewTypeIndex;
            this.titleAdapter = titleAdapter;
            this.forceToShowTitle = forceToShowTitle;
            this.contentAdapter = contentAdapter;
        }

        public String getSectionId() {
            return sectionId;
        }

        public void setSectionId(String sectionId) {
            this.sectionId = sectionId;
        }

        public int getViewTypeIndex() {
            return viewTypeIndex;
        }

        public void setViewTypeIndex(int viewTypeIndex) {
            this.viewTypeIndex = viewTypeIndex;
        }

        public Adapter getContentAdapter() {
            return contentAdapter;
        }

        public void setContentAdapter(Adapter contentAdapter) {
            this.contentAdapter = contentAdapter;
        }

        public Adapter getTitleAdapter() {
            return titleAdapter;
        }

        public void setTitleAdapter(Adapter titleAdapter) {
            this.titleAdapter = titleAdapter;
        }

        public boolean isForceToShowTitle() {
            return forceToShowTitle;
        }

        public void setForceToShowTitle(boolean forceToShowTitle) {
            this.forceToShowTitle = forceToShowTitle;
        }
    }
}
