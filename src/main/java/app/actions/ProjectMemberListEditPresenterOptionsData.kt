/*
 * Holds the member list edit options with value equality over projectKey and isNewProject, limited
 * to exactly this class. For example, projectKey "a" (hash 97) with isNewProject true hashes to 31
 * × 97 + 1231 = 4238.
 */
package app.actions

class ProjectMemberListEditPresenterOptionsData(
    override val projectKey: String,
    override val isNewProject: Boolean
) : ProjectMemberListEditPresenterOptions() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ProjectMemberListEditPresenterOptionsData) return false
        if (projectKey != other.projectKey) return false
        if (isNewProject != other.isNewProject) return false
        return true
    }

    override fun hashCode(): Int {
        var result = projectKey.hashCode()
        result = 31 * result + isNewProject.hashCode()
        return result
    }

    override fun toString(): String {
        return "ProjectMemberListEditPresenterOptionsData(projectKey=$projectKey, isNewProject=$isNewProject)"
    }
}
