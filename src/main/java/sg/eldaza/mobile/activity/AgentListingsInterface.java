/*
 * Declares callbacks that add or remove one selected agent, select or clear every agent, set the
 * section header's check box, and handle a check-all toggle.
 */
package sg.eldaza.mobile.activity;

import sg.eldaza.mobile.domain.AgentPO;

/**
 * Callbacks for maintaining a list of selected agents.
 */
public interface AgentListingsInterface {
    void addSelectedAgent(AgentPO selectedAgent);
    void removeSelectedAgent(AgentPO selectedAgent);
    void addAllAgentsToSelectedList();
    void removeAllAgentsFromSelectedList();

    void checkAgentSectionHeaderCheckBox(boolean checkAllAgent);
    void handleCheckAllAgents(boolean checkAllAgent);
}
