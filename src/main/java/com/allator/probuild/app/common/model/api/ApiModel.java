/*
 * Declares a final model type that adds nothing to BaseModel.
 */
package com.allator.probuild.app.common.model.api;

public final class ApiModel extends app.core.BaseModel
{
}
