/*
 * Host class that openRuleEditor launches; it adds nothing to its base.
 */
package com.jalrolor.app.smartlink.kt.iclick.ui.fragment.hub

class SuperiCLICKHubIfThenDetailModeFragment: SuperiCLICKHubActionsStudyCodeModeFragment()
