package tech.drasania.iiqdaij.client

import kotlinx.serialization.Serializable

/*
POST /identityiq/rest/workflows/Importer/launch HTTP/1.1
Host: localhost
Authorization: Basic <credentials>
Content-Type: application/json
Accept:  application/json

{
    "workflowArgs" : {
        "adminInstructions": true,
        "adminTasks" : true,
        "force" : true,
        "noOptimizeReferences" : true,
        "operation" : "Import",
        "resource" : "<sailpoint>...</sailpoint>"
    }
}
*/

@Serializable
internal data class RESTRequest(
        val workflowArgs: WorkflowArgs
    ) {
    /**
     * Property names become the JSON keys under "workflowArgs"; only resource and operation are
     * sent.
     */
    @Serializable
    data class WorkflowArgs(
            val resource: String,
            val operation: String
        )
}
