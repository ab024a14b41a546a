/*
 * Callbacks a project listing screen offers its rows and headers: selecting single projects, whole
 * sections or everything, and re-sorting by an indicator.
 */
package sg.eldaza.mobile.activity;

import sg.eldaza.mobile.domain.ProjectPO;

public interface ProjectListingsInterface {
    void checkSectionHeaderCheckBox(boolean isChecked, int sectionHeader);

    void checkAllSectionsProjects(boolean isChecked);

    void checkAllProjectsInSection(int sectionHeader, boolean isChecked);

    void addSelectedProject(ProjectPO projectPO);

    void removeSelectedProject(ProjectPO projectPO);

    void sort(int sortingInd);

}
