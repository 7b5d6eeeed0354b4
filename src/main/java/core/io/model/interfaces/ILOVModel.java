/*
 * Deprecated contract that maps one LOVModel to another through getLovModel.
 */
package core.io.model.interfaces;

import core.io.model.LOVModel;

@Deprecated
public interface ILOVModel {
	public LOVModel getLovModel(LOVModel lovModel);
}
