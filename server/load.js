// Reads {"Class": [rows], ...} from stdin and, for each class, purges its rows and adds the given
// ones through the Parse REST API with the master key.
const data = JSON.parse(require('fs').readFileSync(0, 'utf8'));
const headers = {'X-Parse-Application-Id': 'luff', 'X-Parse-Master-Key': 'luff-master', 'Content-Type': 'application/json'};
const url = 'http://localhost:1337/parse/';

(async () => {
	for (const [name, rows] of Object.entries(data)) {
		await fetch(url + 'purge/' + name, {method: 'DELETE', headers});
		for (const row of rows) {
			const res = await fetch(url + 'classes/' + name, {method: 'POST', headers, body: JSON.stringify(row)});
			if (!res.ok) throw new Error(name + ': ' + await res.text());
		}
	}
})().catch(e => { console.error(e.message); process.exit(1); });
